package sedi.driverclient;

import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;

import ru.sedi.driver.blackcab.R;
import sedi.AppTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {
    @Test
    public void launcherShowsTheSplashWithConnectionAndGpsIcons() throws Exception {
        startApp();
        String name = app.getString(R.string.app_name);
        assertFalse(name.isEmpty());
        assertTrue(((TextView) app.findViewById(R.id.appNameText)).getText().toString().startsWith(name + " "));
        ImageView connection = (ImageView) app.findViewById(R.id.connectionStateImage);
        ImageView gps = (ImageView) app.findViewById(R.id.gpsStateImage);
        // the host's GPS provider is on but has no fix yet
        assertEquals(R.drawable.gpsconnectionbad, icon(gps));
        waitFor("the connected icon", () -> icon(connection) == R.drawable.connected);
    }

    private static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }
}
