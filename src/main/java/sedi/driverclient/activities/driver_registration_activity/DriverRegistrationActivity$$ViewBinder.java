/*
 * Binds the registration screen's WebView field: bind looks the view up by id and fails if it is
 * missing, and unbind clears the field so the activity stops holding the view.
 */
package sedi.driverclient.activities.driver_registration_activity;

import android.view.View;
import android.webkit.WebView;

import butterknife.ButterKnife;

import ru.sedi.driver.blackcab.R;

public class DriverRegistrationActivity$$ViewBinder<T extends DriverRegistrationActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.wvRegistration, "field 'wvRegistration'");
    target.wvRegistration = finder.castView(view, R.id.wvRegistration, "field 'wvRegistration'");
  }

  @Override public void unbind(T target) {
    target.wvRegistration = null;
  }
}
