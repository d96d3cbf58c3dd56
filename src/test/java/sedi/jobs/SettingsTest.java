package sedi.jobs;

import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import ru.sedi.driver.blackcab.R;
import sedi.AppTestBase;
import sedi.configuration.Prefs;
import sedi.driverclient.activities.settings.SettingActivity;
import sedi.driverclient.activities.tariffs_editor_activity.TariffsEditorMainActivity;
import stubs.DispatchServer;
import stubs.DispatchState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each settings page stores its values in Prefs, and the app reads them where it uses them. */
public class SettingsTest extends AppTestBase {
    private SettingActivity settings;

    private void open(int row) {
        click(settings.findViewById(row));
    }

    private void save() {
        click(settings.findViewById(R.id.SaveSettingsButton));
    }

    @Test
    public void eachPageStoresItsSettingsWhereTheAppReadsThem() throws Exception {
        signIn();
        click(app.findViewById(R.id.menu_llOptions));
        settings = StartedScreens.next(SettingActivity.class);

        open(R.id.ssm_rlDesign); // day mode and a larger font on the main screen
        ((CheckBox) settings.findViewById(R.id.nightMode)).setChecked(false);
        ((SeekBar) settings.findViewById(R.id.sbFontSize)).setProgress(6);
        save();
        assertEquals(ContextCompat.getColor(app, R.color.white), ((ColorDrawable) app.findViewById(R.id.ordersLayout).getBackground()).getColor());
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 21, app.getResources().getDisplayMetrics()),
                ((TextView) app.findViewById(R.id.tvBalance)).getTextSize(), 0.01);

        open(R.id.ssm_rlSoundAndNotify); // the volume, previewed when the slider is let go
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        SeekBar volume = (SeekBar) settings.findViewById(R.id.VolumeLevelSeek);
        volume.setProgress(9);
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        ShadowMediaPlayer preview = players.get(players.size() - 1);
        assertEquals(R.raw.sound_message, preview.getSourceResId());
        assertTrue(preview.isReallyPlaying());
        assertEquals(1f, preview.getLeftVolume(), 0.001);
        save();
        assertEquals(9, Prefs.getInt("VOLUME"));

        open(R.id.ssm_rlOrderAndBourser); // the offer countdown: 3..60 s
        EditText countdown = (EditText) settings.findViewById(R.id.etCountdownTime);
        type(countdown, "2");
        save();
        assertTrue(onScreen().contains(settings.getString(R.string.msg_CountdownValueNotValid)));
        click(dialog().findViewById(android.R.id.button1));
        type(countdown, "20");
        save();
        assertEquals(20, Prefs.getInt("COUNTDOWN_TIME_IN_SEC"));

        open(R.id.ssm_rlGpsAndGeoData);
        ((CheckBox) settings.findViewById(R.id.sn_cbUseGeodata)).setChecked(true);
        type(settings.findViewById(R.id.sn_etGeodataRadius), "7");
        ((Spinner) settings.findViewById(R.id.sn_spnrMapType)).setSelection(2);
        save();
        assertEquals(7, Prefs.getInt("GEODATA_RADIUS"));
        assertEquals(2, Prefs.getInt("PROPERTY_MAP_TYPE"));

        open(R.id.ssm_rlTaximeterTariffs);
        StartedScreens.next(TariffsEditorMainActivity.class);

        open(R.id.ssm_rlAppForDiagnostic); // a test app that is not installed is offered from the store
        click(settings.findViewById(R.id.dl_rlGpsTest));
        click(dialog().findViewById(android.R.id.button1));
        assertEquals("market://details?id=com.chartcross.gpstest",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        settings.getSupportFragmentManager().popBackStack();
        run(100);

        open(R.id.ssm_rlAnotherSettings);
        ((Spinner) settings.findViewById(R.id.LanguageSpiner)).setSelection(1);
        save();
        assertEquals("de", Prefs.getString("LANGUAGE"));
        assertEquals("de", app.getResources().getConfiguration().locale.getLanguage());
        settings.getSupportFragmentManager().popBackStack();
        run(100);

        open(R.id.ssm_rlConnectionAndNetwork); // another server, reached on the next connect
        DispatchState otherState = DispatchState.seed();
        DispatchServer other = new DispatchServer(otherState, 0, "127.0.0.1:" + stubs.StandInServers.webPort());
        try {
            type(settings.findViewById(R.id.sc_etServerPort), String.valueOf(other.getPort()));
            save();
            assertEquals(other.getPort(), Prefs.getInt("SERVER_PORT"));
            assertTrue(onScreen().contains(settings.getString(R.string.ServerChangeSettings)));
            server.stop(); // the connection drops; the app connects again
            waitFor("the connect to the other server", () -> {
                synchronized (otherState) {
                    return otherState.log.stream().anyMatch(line -> line.contains("app connected"));
                }
            });
        } finally {
            other.stop();
        }
    }
}
