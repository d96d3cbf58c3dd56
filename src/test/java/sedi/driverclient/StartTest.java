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
        ImageView connection = app.findViewById(R.id.connectionStateImage);
        ImageView gps = app.findViewById(R.id.gpsStateImage);
        assertEquals(R.drawable.gpsdisconnected, icon(gps));
        waitFor("the connected icon", () -> icon(connection) == R.drawable.connected);
    }

    private static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }
}
