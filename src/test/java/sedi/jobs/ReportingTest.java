package sedi.jobs;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import sedi.AppTestBase;
import sedi.android.net.transfer_object.LatLong;
import stubs.StandInServers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** GPS points reach the server every 20 s and are kept while offline; InformDriver shows; the ongoing notification. */
public class ReportingTest extends AppTestBase {
    @Test
    public void gpsPointsInformationAndNotification() throws Exception {
        signIn();
        assertFalse(shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());

        server.informDriver(1, "<b>Road closed</b> on Tverskaya");
        waitFor("the server's message", () -> onScreen().contains("Road closed on Tverskaya"));
        dialog().dismiss();

        server.stop();
        waitFor("offline", () -> !app.isServerConnected());
        moveTo(55.71, 37.51);
        for (long end = System.currentTimeMillis() + 21000; System.currentTimeMillis() < end; ) // a 20 s report (real time) falls while offline
            run(50);
        moveTo(55.72, 37.52);
        server = StandInServers.restartDispatch();
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end && !sent(55.72, 37.52); ) // reconnect, then the next report
            run(50);
        assertTrue("the offline point sent after the reconnect", sent(55.71, 37.51));
        assertTrue("the current point sent", sent(55.72, 37.52));
    }

    private static void moveTo(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos()); // the location manager spaces fixes by it (2 s)
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        run(200);
    }

    private boolean sent(double lat, double lon) {
        for (LatLong p : server.track(1))
            if (Math.abs(p.Latitude - lat) < 1e-6 && Math.abs(p.Longitude - lon) < 1e-6)
                return true;
        return false;
    }
}
