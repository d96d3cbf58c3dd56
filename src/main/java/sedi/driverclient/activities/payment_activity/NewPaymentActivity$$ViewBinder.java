/*
 * Connects NewPaymentActivity to its layout. bind finds each required view by id, casts it into
 * the matching field and makes btnPay call makePayment. unbind sets those five fields back to
 * null.
 */
package sedi.driverclient.activities.payment_activity;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import ru.sedi.driver.blackcab.R;

public class NewPaymentActivity$$ViewBinder<T extends sedi.driverclient.activities.payment_activity.NewPaymentActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws an error naming the quoted field if the id is not in the inflated
    // layout, so binding fails fast rather than leaving a null field.
    view = finder.findRequiredView(source, R.id.etSum, "field 'etSum'");
    target.etSum = finder.castView(view, R.id.etSum, "field 'etSum'");
    view = finder.findRequiredView(source, R.id.etPhone, "field 'etPhone'");
    target.etPhone = finder.castView(view, R.id.etPhone, "field 'etPhone'");
    view = finder.findRequiredView(source, R.id.spnrPaySystem, "field 'spnrSystem'");
    target.spnrSystem = finder.castView(view, R.id.spnrPaySystem, "field 'spnrSystem'");
    view = finder.findRequiredView(source, R.id.tvSystemPercent, "field 'tvPercent'");
    target.tvPercent = finder.castView(view, R.id.tvSystemPercent, "field 'tvPercent'");
    view = finder.findRequiredView(source, R.id.llPhone, "field 'llPhone'");
    target.llPhone = finder.castView(view, R.id.llPhone, "field 'llPhone'");
    view = finder.findRequiredView(source, R.id.btnPay, "method 'makePayment'");
    // The debouncing listener ignores further taps until the main thread's next pass, so a fast
    // double tap calls makePayment only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.makePayment();
      }
    });
  }

  /**
   * Only the field references are cleared here; the click listener set on btnPay stays attached to
   * the view.
   */
  @Override public void unbind(T target) {
    target.etSum = null;
    target.etPhone = null;
    target.spnrSystem = null;
    target.tvPercent = null;
    target.llPhone = null;
  }
}
