/*
 * Connects a FragmentSettingSound to its inflated layout. bind looks up eight check boxes and the
 * volume seek bar by resource id and stores each in the fragment field of the same name. It also
 * hooks the save button to the fragment's save method. unbind sets the same nine fields back to
 * null, and bind must run before the fragment reads any of them.
 */
package sedi.driverclient.activities.settings;

import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import ru.sedi.driver.blackcab.R;

public class FragmentSettingSound$$ViewBinder<T extends sedi.driverclient.activities.settings.FragmentSettingSound> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming the quoted field when the id is absent from
    // source. castView fails the same way when the view is not of the field's type. So a layout
    // missing any of these ids breaks binding at once rather than leaving a null field.
    view = finder.findRequiredView(source, R.id.EnableSoundCheck, "field 'cbEnableSound'");
    target.cbEnableSound = finder.castView(view, R.id.EnableSoundCheck, "field 'cbEnableSound'");
    view = finder.findRequiredView(source, R.id.VoiceNotifycation, "field 'cbEnableVoiceNotify'");
    target.cbEnableVoiceNotify = finder.castView(view, R.id.VoiceNotifycation, "field 'cbEnableVoiceNotify'");
    view = finder.findRequiredView(source, R.id.cbAllOrder, "field 'cbAllOrder'");
    target.cbAllOrder = finder.castView(view, R.id.cbAllOrder, "field 'cbAllOrder'");
    view = finder.findRequiredView(source, R.id.cbAppointedOrder, "field 'cbAppointedOrder'");
    target.cbAppointedOrder = finder.castView(view, R.id.cbAppointedOrder, "field 'cbAppointedOrder'");
    view = finder.findRequiredView(source, R.id.cbChatMessage, "field 'cbChatMessage'");
    target.cbChatMessage = finder.castView(view, R.id.cbChatMessage, "field 'cbChatMessage'");
    view = finder.findRequiredView(source, R.id.cbGreetingEnabled, "field 'cbGreetingEnabled'");
    target.cbGreetingEnabled = finder.castView(view, R.id.cbGreetingEnabled, "field 'cbGreetingEnabled'");
    view = finder.findRequiredView(source, R.id.cbThanksEnabled, "field 'cbThanksEnabled'");
    target.cbThanksEnabled = finder.castView(view, R.id.cbThanksEnabled, "field 'cbThanksEnabled'");
    view = finder.findRequiredView(source, R.id.cbMinNotifyWhenOrder, "field 'cbMinNotifyWhenOrder'");
    target.cbMinNotifyWhenOrder = finder.castView(view, R.id.cbMinNotifyWhenOrder, "field 'cbMinNotifyWhenOrder'");
    view = finder.findRequiredView(source, R.id.VolumeLevelSeek, "field 'sbVolumeLevel'");
    target.sbVolumeLevel = finder.castView(view, R.id.VolumeLevelSeek, "field 'sbVolumeLevel'");
    // The save button is looked up only to attach a listener and no field keeps it, which is why
    // unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.SaveSettingsButton, "method 'save'");
    // The debouncing listener drops a click that arrives while an earlier one is still pending, so
    // a quick double tap runs save only once.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.save();
        }
      });
  }

  @Override public void unbind(T target) {
    target.cbEnableSound = null;
    target.cbEnableVoiceNotify = null;
    target.cbAllOrder = null;
    target.cbAppointedOrder = null;
    target.cbChatMessage = null;
    target.cbGreetingEnabled = null;
    target.cbThanksEnabled = null;
    target.cbMinNotifyWhenOrder = null;
    target.sbVolumeLevel = null;
  }
}
