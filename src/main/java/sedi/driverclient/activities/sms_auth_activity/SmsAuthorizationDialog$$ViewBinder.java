/*
 * Connects a SmsAuthorizationDialog to its views. bind finds the country code, phone and SMS key
 * fields, the action, register and repeat buttons, and the key layout by id, storing each in the
 * dialog field of the same name. unbind sets those seven fields back to null. No click handlers
 * are attached here; the dialog wires its own listeners after binding.
 */
package sedi.driverclient.activities.sms_auth_activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import ru.sedi.driver.blackcab.R;

public class SmsAuthorizationDialog$$ViewBinder<T extends sedi.driverclient.activities.sms_auth_activity.SmsAuthorizationDialog> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup fails with an error naming the quoted field if the id is missing or the view has
    // another type, so the dialog's layout must contain all seven.
    view = finder.findRequiredView(source, R.id.etCode, "field 'etCode'");
    target.etCode = finder.castView(view, R.id.etCode, "field 'etCode'");
    view = finder.findRequiredView(source, R.id.etPhone, "field 'etPhone'");
    target.etPhone = finder.castView(view, R.id.etPhone, "field 'etPhone'");
    view = finder.findRequiredView(source, R.id.etSmsKey, "field 'etSmsKey'");
    target.etSmsKey = finder.castView(view, R.id.etSmsKey, "field 'etSmsKey'");
    view = finder.findRequiredView(source, R.id.btnAction, "field 'btnAction'");
    target.btnAction = finder.castView(view, R.id.btnAction, "field 'btnAction'");
    view = finder.findRequiredView(source, R.id.btnWantRegister, "field 'btnWantRegister'");
    target.btnWantRegister = finder.castView(view, R.id.btnWantRegister, "field 'btnWantRegister'");
    view = finder.findRequiredView(source, R.id.ibtnRepeat, "field 'ibtnRepeat'");
    target.ibtnRepeat = finder.castView(view, R.id.ibtnRepeat, "field 'ibtnRepeat'");
    view = finder.findRequiredView(source, R.id.llSmsKeyLayout, "field 'llSmsKeyLayout'");
    target.llSmsKeyLayout = finder.castView(view, R.id.llSmsKeyLayout, "field 'llSmsKeyLayout'");
  }

  @Override public void unbind(T target) {
    target.etCode = null;
    target.etPhone = null;
    target.etSmsKey = null;
    target.btnAction = null;
    target.btnWantRegister = null;
    target.ibtnRepeat = null;
    target.llSmsKeyLayout = null;
  }
}
