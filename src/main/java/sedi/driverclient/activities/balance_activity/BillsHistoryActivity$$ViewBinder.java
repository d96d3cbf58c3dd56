/*
 * Binds BillsHistoryActivity's three annotated views and two click actions to a layout. bind looks
 * up each view by id, failing with the quoted field or method description if it is missing, and
 * casts the three fields to their declared types. Clicks on the fetch and close buttons go through
 * debouncing listeners into getBillsAction and close.
 */
package sedi.driverclient.activities.balance_activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import ru.sedi.driver.blackcab.R;

public class BillsHistoryActivity$$ViewBinder<T extends BillsHistoryActivity> implements ButterKnife.ViewBinder<T>  {

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.etDateFrom, "field 'etDateFrom'");
        target.etDateFrom = finder.castView(view, R.id.etDateFrom, "field 'etDateFrom'");

        view = finder.findRequiredView(source, R.id.etDateTo, "field 'etDateTo'");
        target.etDateTo = finder.castView(view, R.id.etDateTo, "field 'etDateTo'");

        view = finder.findRequiredView(source, R.id.lvBills, "field 'lvBills'");
        target.lvBills = finder.castView(view, R.id.lvBills, "field 'lvBills'");

        // These buttons get no field; only a listener is attached to each.
        view = finder.findRequiredView(source, R.id.btnGetBills, "method 'getBillsAction'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View p0) {
                        target.getBillsAction();
                    }
                });

        view = finder.findRequiredView(source, R.id.btnClose, "method 'close'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View p0) {
                        target.close();
                    }
                });
    }

    @Override
    public void unbind(T target) {
        // Only the view fields are cleared; the click listeners stay on the views.
        target.etDateFrom = null;
        target.etDateTo = null;
        target.lvBills = null;
    }

}
