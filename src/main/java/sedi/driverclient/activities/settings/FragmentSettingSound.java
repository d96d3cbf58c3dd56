/*
 * Shows the sound and notification settings screen. On each resume it copies stored preference
 * values into eight check boxes and a volume seek bar, and the save button writes the widgets back
 * to the same keys and leaves the screen. Releasing the seek bar plays a sample sound at the
 * chosen level as a preview without saving anything. The widget fields are filled by the view
 * binder during onCreateView, so they can only be used from onResume onward.
 */
package sedi.driverclient.activities.settings;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import ru.sedi.driver.blackcab.R;

import sedi.android.ui.ToastHelper;
import sedi.configuration.Prefs;

public class FragmentSettingSound extends Fragment {
    @Bind(R.id.EnableSoundCheck)
    CheckBox cbEnableSound;
    @Bind(R.id.VoiceNotifycation)
    CheckBox cbEnableVoiceNotify;
    @Bind(R.id.cbGreetingEnabled)
    CheckBox cbGreetingEnabled;
    @Bind(R.id.cbThanksEnabled)
    CheckBox cbThanksEnabled;
    @Bind(R.id.cbMinNotifyWhenOrder)
    CheckBox cbMinNotifyWhenOrder;
    @Bind(R.id.cbAllOrder)
    CheckBox cbAllOrder;
    @Bind(R.id.cbAppointedOrder)
    CheckBox cbAppointedOrder;
    @Bind(R.id.cbChatMessage)
    CheckBox cbChatMessage;
    @Bind(R.id.VolumeLevelSeek)
    SeekBar sbVolumeLevel;

    @OnClick(R.id.SaveSettingsButton)
    public void save() {
        saveSettings();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View v = inflater.inflate(
                R.layout.fragment_setting_sound, container, false);
        // Binding fills the nine widget fields and the save click handler, and
        // initDataForUiElements depends on those fields.
        ButterKnife.bind(this, v);
        return v;
    }


    @Override
    public void onResume() {
        super.onResume();
        ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (ab != null) {
            ab.setTitle(R.string.SoundAndNotify);
            ab.setIcon(R.drawable.ic_white_speaker);
        }
        // Reloading here runs every time the screen comes back into view, so unsaved edits are
        // replaced by the stored values.
        initDataForUiElements();
    }

    private void initDataForUiElements() {
        cbEnableSound.setChecked(Prefs.getBool("SOUND"));
        cbEnableVoiceNotify.setChecked(Prefs.getBool("SOUND_NOTIFYCATION"));
        cbAllOrder.setChecked(Prefs.getBool("ALL_ORDER_SOUND"));
        cbAppointedOrder.setChecked(Prefs.getBool("APPOINTED_ORDER_SOUND"));
        cbChatMessage.setChecked(Prefs.getBool("CHAT_SOUND"));
        cbGreetingEnabled.setChecked(Prefs.getBool("SOUND_GREETING_ENABLED"));
        cbThanksEnabled.setChecked(Prefs.getBool("SOUND_THANKS_ENABLED"));
        cbMinNotifyWhenOrder.setChecked(Prefs.getBool("PROPERTY_MIN_SOUND_NOTIFY_WITH_ORDER"));
        sbVolumeLevel.setProgress(Prefs.getInt("VOLUME"));
        // Setting the listener replaces the one from the previous resume, so only one preview
        // listener is attached at a time.
        sbVolumeLevel.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStartTrackingTouch(SeekBar s) {
            }

            // The preview runs only when the finger lifts, not on each progress step. Volume is 1
            // minus log10(10 - progress): progress 0 gives 0, 5 gives about 0.70 and 9 gives 1.
            public void onStopTrackingTouch(SeekBar s) {
                // Logarithmic volume curve for the preview sound
                float volume = (float) (1 - (Math.log(10 - s.getProgress()) / Math
                        .log(10)));
                // A fresh player is created for each preview and released in its own completion
                // listener, so overlapping previews each free their own player.
                MediaPlayer mp = MediaPlayer.create(getActivity(), R.raw.sound_message);
                mp.setVolume(volume, volume);
                mp.setLooping(false);
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer player) {
                        player.release();
                    }
                });
                mp.start();
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

        });
    }

    /**
     * The keys match those read in initDataForUiElements, so a saved value reappears on the next
     * resume. If a write throws, keys written before it keep their new values, the error is shown
     * and the screen stays open.
     */
    private void saveSettings() {
        try {
            Prefs.setValue("SOUND", cbEnableSound.isChecked());
            Prefs.setValue("SOUND_NOTIFYCATION", cbEnableVoiceNotify.isChecked());
            Prefs.setValue("VOLUME", sbVolumeLevel.getProgress());
            Prefs.setValue("ALL_ORDER_SOUND", cbAllOrder.isChecked());
            Prefs.setValue("APPOINTED_ORDER_SOUND", cbAppointedOrder.isChecked());
            Prefs.setValue("CHAT_SOUND", cbChatMessage.isChecked());
            Prefs.setValue("SOUND_GREETING_ENABLED", cbGreetingEnabled.isChecked());
            Prefs.setValue("SOUND_THANKS_ENABLED", cbThanksEnabled.isChecked());
            Prefs.setValue("PROPERTY_MIN_SOUND_NOTIFY_WITH_ORDER", cbMinNotifyWhenOrder.isChecked());

            ToastHelper.showShort(getString(R.string.SettingSaveSuccess));
            // Popping the back stack comes after every key is written, so the user leaves the
            // screen only after a full save.
            getActivity().getSupportFragmentManager().popBackStack();
        } catch (Exception e) {
            ToastHelper.showError(341, e);
        }

    }
}
