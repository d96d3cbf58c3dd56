/*
 * Binds BalanceHistoryActivity's view. Four widgets (two date fields, the operation-type spinner
 * and the history list) are looked up by id, cast and stored in the target's fields, and two
 * buttons get debounced click listeners that call getHistory and close. Every lookup is required,
 * so a layout missing any of these ids makes bind fail. unbind nulls the four fields.
 */
package sedi.driverclient.activities.balance_activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import ru.sedi.driver.blackcab.R;

// Generated code from Butter Knife. Do not modify!
public class BalanceHistoryActivity$$ViewBinder<T extends sedi.driverclient.activities.balance_activity.BalanceHistoryActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.sbh_etStartDate, "field 'etStartDate'");
    // castView checks the view's type; the description string only names the field in the error
    // raised when the view is not an EditText.
    target.etStartDate = (EditText) finder.castView(view, R.id.sbh_etStartDate, "field 'etStartDate'");
    view = finder.findRequiredView(source, R.id.sbh_etFinishDate, "field 'etFinishDate'");
    target.etFinishDate = (EditText) finder.castView(view, R.id.sbh_etFinishDate, "field 'etFinishDate'");
    view = finder.findRequiredView(source, R.id.sbh_spnrOperationType, "field 'spnrOperationType'");
    target.spnrOperationType = (Spinner) finder.castView(view, R.id.sbh_spnrOperationType, "field 'spnrOperationType'");
    view = finder.findRequiredView(source, R.id.sbh_lvHistoryList, "field 'lvHistoryList'");
    target.lvHistoryList = (ListView) finder.castView(view, R.id.sbh_lvHistoryList, "field 'lvHistoryList'");
    view = finder.findRequiredView(source, R.id.sbh_btnGetHistory, "method 'getHistory'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.getHistory();
        }
      });
    view = finder.findRequiredView(source, R.id.sbh_btnClose, "method 'close'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.close();
        }
      });
  }

  @Override
  public void unbind(T target) {
    // Clearing the four fields drops the activity's references to the views; the listeners set in
    // bind stay on the views.
    target.etStartDate = null;
    target.etFinishDate = null;
    target.spnrOperationType = null;
    target.lvHistoryList = null;

  }
}
