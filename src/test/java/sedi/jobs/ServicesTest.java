package sedi.jobs;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import ru.sedi.driver.blackcab.R;
import sedi.AppTestBase;
import sedi.driverclient.activities.GroupingActivity.GroupingActivity;
import sedi.driverclient.activities.partner_program_activity.PartnerProgramMainScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The services page: photo control on request, parking, the partner program, removing the driver from the device. */
public class ServicesTest extends AppTestBase {
    private GroupingActivity openServices() {
        click(app.findViewById(R.id.menu_llServices));
        return StartedScreens.next(GroupingActivity.class);
    }

    @Test
    public void photoControlParkingPartnerProgramAndRemoveDriver() throws Exception {
        signIn();
        GroupingActivity services = openServices();
        click(services.findViewById(R.id.btnPhotocontrol));
        waitFor("the photo control request answered", () -> onScreen().contains("Photo control requested"));
        click(dialog().findViewById(android.R.id.button2));

        services = openServices();
        click(services.findViewById(R.id.btnParking));
        assertTrue(services.isFinishing());
        ListView parkings = waitFor("the parkings", () -> {
            ListView list = (ListView) dialog().findViewById(R.id.parkingsListView);
            return list.getAdapter() != null && list.getAdapter().getCount() == 2 ? list : null;
        });
        pick(parkings, 0); // parking is taken by GPS in its zone: the app says so
        waitFor("the parking note", () -> onScreen().contains("GPS"));

        services = openServices();
        click(services.findViewById(R.id.btnPartnerProg));
        Intent partner = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PartnerProgramMainScreen.class.getName(), partner.getComponent().getClassName());
        assertTrue(services.isFinishing());

        services = openServices();
        click(services.findViewById(R.id.btnRemoveUser));
        assertTrue(onScreen().contains(app.getString(R.string.RemoveDriverDeviceQuery)));
        click(dialog().findViewById(android.R.id.button1));
        waitFor("the driver removed", () -> !server.isSignedIn(1));
        dialogWith(R.id.etPhone); // signed out: the SMS sign-in again
        assertEquals("", app.getLicence(1));
    }
}
