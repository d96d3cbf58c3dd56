package sedi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import sedi.driverclient.SeDiDriverClient;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, Robolectric: the Application and the launcher activity come from the manifest,
 * the main looper keeps running, and the screen is shown as it changes (its visible texts on the console,
 * a PNG of it at target/screen.png) until stopped or for the seconds given. Not a test: the test run leaves it out.
 * Run: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=sedi.StartApp [-Dexec.args=SECONDS]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    public static void main(String[] args) {
        // the test runs in Robolectric's own class loader: hand the seconds on as a property
        System.setProperty("start.seconds", args.length > 0 ? args[0] : String.valueOf(Long.MAX_VALUE / 5));
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(StartApp.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Activity current = Robolectric.buildActivity(SeDiDriverClient.class).setup().get();
        long seconds = Long.parseLong(System.getProperty("start.seconds"));
        String shown = "";
        for (long step = 0; step < seconds * 5; step++) { // the host's clock moves with the looper: 200 ms a step
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                current = Robolectric.buildActivity(type, next).setup().get();
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            View screenView = current.getWindow().getDecorView();
            View dialogView = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
            List<String> texts = new ArrayList<>();
            collect(screenView, texts);
            if (dialogView != null) {
                texts.add("| dialog:");
                collect(dialogView, texts);
            }
            String screen = current.getClass().getSimpleName() + ": " + texts;
            if (!screen.equals(shown)) {
                shown = screen;
                System.out.println(screen);
                save(screenView, dialogView);
            }
            Thread.sleep(200);
        }
    }

    static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
    }

    /** The screen, with the dialog drawn in its middle over it. */
    private static void save(View screen, View dialog) throws Exception {
        if (screen.getWidth() == 0 || screen.getHeight() == 0) return;
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        if (dialog != null) {
            canvas.drawARGB(128, 0, 0, 0);
            canvas.translate((screen.getWidth() - dialog.getWidth()) / 2f, (screen.getHeight() - dialog.getHeight()) / 2f);
            dialog.draw(canvas);
        }
        File file = new File("target/screen.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
