/*
 * Connects four buttons in the ServicesFragment view to its handlers for photo control, the
 * partner program, removing the driver from the device and parking. bind looks up each id with
 * findRequiredView, which fails if the id is absent, and attaches a DebouncingOnClickListener that
 * calls the target method. No fields are bound, so unbind has nothing to clear.
 */
package sedi.driverclient.activities.GroupingActivity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import ru.sedi.driver.blackcab.R;

// Generated code from Butter Knife. Do not modify!
public class ServicesFragment$$ViewBinder<T extends sedi.driverclient.activities.GroupingActivity.ServicesFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The string only names the bound member in the error raised when the view is missing; it does
    // not select the method, which the call inside doClick does.
    view = finder.findRequiredView(source, R.id.btnPhotocontrol, "method 'requestPhotocontrol'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.requestPhotocontrol();
        }
      });
    view = finder.findRequiredView(source, R.id.btnPartnerProg, "method 'showPartnerActivity'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.showPartnerActivity();
        }
      });
    view = finder.findRequiredView(source, R.id.btnRemoveUser, "method 'removeDriverFromDevice'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.removeDriverFromDevice();
        }
      });
    view = finder.findRequiredView(source, R.id.btnParking, "method 'showParkingDialog'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.showParkingDialog();
        }
      });
  }

  @Override
  public void unbind(T target) {
  }
}
