package sedi.jobs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.osmdroid.bonuspack.overlays.Polyline;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ru.sedi.driver.blackcab.R;
import sedi.android.net.transfer_object.LatLong;
import sedi.android.orders.OrderManager;
import sedi.android.utils.BourseManager;
import sedi.driverclient.activities.osm_map_screen_activity.AllOfferPointActivity;
import sedi.driverclient.activities.osm_map_screen_activity.MyOrderRouteActivity;
import sedi.driverclient.activities.osm_map_screen_activity.OfferRouteActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The driver's order route, an exchange order's route and all exchange orders open on the OSM map with markers and the road. */
public class MapRouteTest extends OrderJobTest {
    @Test
    public void routesAndPointsOpenOnTheMap() throws Exception {
        signIn();
        int id = assignedOrder("Lenina 1", "Mira 5", 300);
        LatLong pickup = OrderManager.getInstance().getOrderById(id).GetRoute()[0];
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(pickup.Latitude + 0.01);
        fix.setLongitude(pickup.Longitude);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        run(500);

        contextMenu(orderRow(id), R.string.LayRouteOnMap);
        MapView map = mapOf(MyOrderRouteActivity.class);
        waitFor("the road to the order", () -> count(map, Polyline.class) == 1);
        assertEquals("the car and the order's two points", 3, count(map, ItemizedIconOverlay.class));

        int offered = server.createOrder("Mira 7", "Lenina 9", 150);
        server.putOnExchange(offered);
        waitFor("the exchange order", () -> BourseManager.getInstance().ContainsOrderById(offered));
        click(app.findViewById(R.id.rlBourseButton));
        View row = waitFor("the exchange row", () -> {
            ListView list = (ListView) app.findViewById(R.id.mainFormListView);
            return list.getAdapter().getCount() > 0 ? list.getAdapter().getView(0, null, list) : null;
        });
        contextMenu(row, R.string.LayRouteOnMap);
        MapView offerMap = mapOf(OfferRouteActivity.class);
        waitFor("the road of the exchange order", () -> count(offerMap, Polyline.class) == 1);
        assertTrue(count(offerMap, ItemizedIconOverlay.class) >= 3);

        click(app.findViewById(R.id.rlBourseButton));
        AlertDialog menu = waitFor("the exchange menu", () -> dialog() instanceof AlertDialog ? (AlertDialog) dialog() : null);
        pick(menu.getListView(), 0); // Map
        MapView all = mapOf(AllOfferPointActivity.class);
        assertEquals("the car and the exchange order", 2, count(all, ItemizedIconOverlay.class));
    }

    private static MapView mapOf(Class<? extends Activity> screen) throws Exception {
        Intent intent = waitFor(screen.getSimpleName(), () -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return (MapView) Robolectric.buildActivity(screen, intent).setup().get().findViewById(R.id.mapview);
    }

    private static int count(MapView map, Class<?> type) {
        int n = 0;
        for (Overlay o : map.getOverlays())
            if (type.isInstance(o))
                n++;
        return n;
    }
}
