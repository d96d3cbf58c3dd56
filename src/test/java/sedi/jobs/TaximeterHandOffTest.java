package sedi.jobs;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowPackageManager;

import sedi.AppTestBase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Initialize with an external taximeter account: the app offers to install that taximeter, then starts its login. */
public class TaximeterHandOffTest extends AppTestBase {
    private static final String TAXIMETER = "ru.yandex.taximeter";

    @Test
    public void offersTheInstallThenStartsItsLogin() throws Exception {
        server.setTaximeterAccount(1, "ivanov", "secret");
        signIn();
        waitFor("the install offer", () -> onScreen().contains(app.getString(ru.sedi.driver.blackcab.R.string.missing_yandex_taximeter)));
        click(dialog().findViewById(android.R.id.button1));
        assertEquals("market://details?id=" + TAXIMETER, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(app); // back before the install finished
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(app);
        waitFor("the install offer again", () -> onScreen().contains(app.getString(ru.sedi.driver.blackcab.R.string.missing_yandex_taximeter)));
        click(dialog().findViewById(android.R.id.button1));
        assertEquals("market://details?id=" + TAXIMETER, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        PackageInfo installed = new PackageInfo(); // the driver installed it from the store
        installed.packageName = TAXIMETER;
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.installPackage(installed);
        ComponentName launcher = new ComponentName(TAXIMETER, TAXIMETER + ".Main");
        packages.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(launcher, filter);
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(app); // back from the store
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(app);
        waitFor("the start question", () -> onScreen().contains(app.getString(ru.sedi.driver.blackcab.R.string.run_yandex_taximeter_query)));
        click(dialog().findViewById(android.R.id.button1));
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TAXIMETER + ".action.LOGIN", login.getAction());
        assertEquals(TAXIMETER, login.getPackage());
        assertEquals("ivanov", login.getStringExtra("login"));
        assertEquals("secret", login.getStringExtra("password"));
    }
}
