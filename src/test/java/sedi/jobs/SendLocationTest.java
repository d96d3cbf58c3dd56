package sedi.jobs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.support.v7.app.AlertDialog;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import ru.sedi.driver.blackcab.R;
import sedi.AppTestBase;
import sedi.android.geo_location.LocationListener;
import sedi.configuration.Prefs;
import sedi.driverclient.activities.GroupingActivity.GroupingActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The parking list, an address, a postcode and an object found by the server, and the GPS button. */
public class SendLocationTest extends AppTestBase {
    @Test
    public void parkingAddressPostcodeObjectAndGps() throws Exception {
        signIn();
        Prefs.setValue("DEVELOPER_MODE", true); // errors caught on the path show as toasts
        Dialog form = openForm();
        ListView parkings = (ListView) form.findViewById(R.id.parkingsListView);
        waitFor("the server's parkings", () -> parkings.getAdapter().getCount() == 2);
        run(200);
        assertFalse(String.valueOf(ShadowToast.getTextOfLatestToast()).contains("ErrorCode: 268"));
        pick(parkings, 0);
        waitFor("the note that parking is found by GPS", () -> dialog() != form && onScreen().contains("GPS"));
        dialog().dismiss();

        click(form.findViewById(R.id.postcodeButton)); // its empty field disables the send button
        click(form.findViewById(R.id.addressButton));
        type(form.findViewById(R.id.cityValue), "Moscow");
        type(form.findViewById(R.id.streetValue), "Tverskaya St");
        type(form.findViewById(R.id.houseValue), "1");
        assertTrue(form.findViewById(R.id.buttonSend).isEnabled());
        click(form.findViewById(R.id.buttonSend));
        assertFalse(form.isShowing());
        choose(0, "Tverskaya St 1");
        waitFor("the address as the position", () -> server.describe().contains("driver 1 at 55.7575,37.6132"));
        assertEquals("Tverskaya St 1", app.mLocationManager.getLastLocation());

        Dialog postcode = openForm();
        click(postcode.findViewById(R.id.postcodeButton));
        type(postcode.findViewById(R.id.postcodeValue), "119002");
        click(postcode.findViewById(R.id.buttonSend));
        AlertDialog confirm = waitFor("the postcode's address", () -> onScreen().contains("Arbat St 10") ? (AlertDialog) dialog() : null);
        click(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor("the postcode as the position", () -> server.describe().contains("driver 1 at 55.7515,37.5960"));

        Dialog object = openForm();
        click(object.findViewById(R.id.objectButton));
        type(object.findViewById(R.id.objectValue), "Station");
        // the city is kept and offered from the address sent before
        AutoCompleteTextView city = (AutoCompleteTextView) object.findViewById(R.id.cityValue);
        assertEquals("Moscow", city.getText().toString());
        assertEquals("Moscow", city.getAdapter().getItem(0));
        click(object.findViewById(R.id.buttonSend));
        choose(1, "Kursky Station");
        waitFor("the object as the position", () -> server.describe().contains("driver 1 at 55.7570,37.6611"));

        // location off and the listener gone: the GPS button asks for fixes again
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager shadow = shadowOf(locations);
        shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadow.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        locations.removeUpdates(LocationListener.getInstance());
        Dialog gps = openForm();
        click(gps.findViewById(R.id.gpsButton));
        assertFalse(gps.isShowing());
        assertTrue(shadow.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).contains(LocationListener.getInstance()));
    }

    /** Services in the side menu, then Parking: the location form on the main screen. */
    private Dialog openForm() throws Exception {
        click(app.findViewById(R.id.menu_llServices));
        GroupingActivity services = StartedScreens.next(GroupingActivity.class);
        click(services.findViewById(R.id.btnParking));
        assertTrue(services.isFinishing());
        return waitFor("the location form", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.parkingButton) != null ? d : null;
        });
    }

    /** The server's found addresses: checks the row and picks it. */
    private static void choose(int row, String address) throws Exception {
        ListView found = (ListView) waitFor("the found addresses", () -> dialog().findViewById(R.id.AddresesListView));
        assertEquals(address, found.getAdapter().getItem(row));
        Dialog choice = dialog();
        pick(found, row);
        assertFalse(choice.isShowing());
    }
}
