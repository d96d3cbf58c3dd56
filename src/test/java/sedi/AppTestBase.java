package sedi;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import ru.sedi.driver.blackcab.R;
import sedi.configuration.Prefs;
import sedi.driverclient.SeDiDriverClient;
import stubs.DispatchServer;
import stubs.StandInServers;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as its host does, against the stand-in servers of stubs/server. Each test class runs in its own
 * JVM (surefire reuseForks=false), since the app keeps its state in static fields.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final String PHONE = "+79990000001";
    protected DispatchServer server;
    protected SeDiDriverClient app;

    @Before
    public void startServers() throws Exception {
        server = StandInServers.dispatch() != null ? StandInServers.dispatch() : StandInServers.start(0, 0);
        Prefs.setValue("SERVER_ADDRESS", "127.0.0.1");
        Prefs.setValue("SERVER_PORT", String.valueOf(server.getPort()));
    }

    /** Starts the launcher activity, as the host does. */
    protected SeDiDriverClient startApp() {
        app = Robolectric.buildActivity(SeDiDriverClient.class).setup().get();
        return app;
    }

    /** Lets the main looper and the app's own threads run for the given time. */
    protected static void run(long millis) {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /**
     * Runs the app until the condition holds (non-null and not false); fails after 40 s of the host's clock and
     * 60 s of real time (the app's own threads sleep in real time, and a loaded machine runs them late).
     */
    protected static <T> T waitFor(String what, Callable<T> condition) throws Exception {
        java.time.Instant realEnd = java.time.Instant.now().plusSeconds(60); // not the host's clock
        for (int i = 0; i < 800 || java.time.Instant.now().isBefore(realEnd); i++) {
            T value;
            try { value = condition.call(); } catch (RuntimeException e) { value = null; }
            if (value != null && !Boolean.FALSE.equals(value))
                return value;
            run(50);
        }
        throw new AssertionError("timed out waiting for " + what + "; on screen: " + onScreen());
    }

    /** The texts shown: the dialog on top, else the activity last started. */
    protected static String onScreen() {
        java.util.List<String> texts = new java.util.ArrayList<>();
        android.app.Activity top = SeDiDriverClient.Instance;
        StartApp.collect(dialog() != null ? dialog().getWindow().getDecorView() : top.getWindow().getDecorView(), texts);
        return texts.toString();
    }

    /** The dialog on top, once one shows. */
    protected static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    protected static Dialog dialogWith(final int viewId) throws Exception {
        return waitFor("a dialog with view " + viewId, () -> dialog() != null && dialog().findViewById(viewId) != null ? dialog() : null);
    }

    protected static void click(View view) {
        assertNotNull(view);
        view.performClick();
        run(100);
    }

    protected static void type(View view, String text) {
        ((EditText) view).setText(text);
    }

    protected static void pick(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        run(100);
    }

    /** The SMS sign-in from the start, as a new driver does it: phone, code, driver, car; ends on the main screen. */
    protected SeDiDriverClient signIn() throws Exception {
        startApp();
        Dialog sms = dialogWith(R.id.etPhone);
        type(sms.findViewById(R.id.etCode), PHONE.substring(1, 2));
        type(sms.findViewById(R.id.etPhone), PHONE.substring(2));
        click(sms.findViewById(R.id.btnAction));
        String code = waitFor("the SMS code", () -> server.lastCode(PHONE));
        waitFor("the code field", () -> sms.findViewById(R.id.llSmsKeyLayout).getVisibility() == View.VISIBLE);
        type(sms.findViewById(R.id.etSmsKey), code);
        click(sms.findViewById(R.id.btnAction));
        pick((ListView) dialogWith(R.id.DriversListView).findViewById(R.id.DriversListView), 0);
        pick((ListView) dialogWith(R.id.CarsListView).findViewById(R.id.CarsListView), 0);
        waitFor("the main screen", () -> app.findViewById(R.id.formButton) != null && server.isSignedIn(1));
        run(500);
        return app;
    }
}
