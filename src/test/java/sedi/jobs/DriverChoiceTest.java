package sedi.jobs;

import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;

import ru.sedi.driver.blackcab.R;
import sedi.AppTestBase;
import sedi.android.Application;
import sedi.android.utils.AutoLoginInfo;
import sedi.configuration.Prefs;
import sedi.driverclient.SeDiDriverClient;
import sedi.driverclient.activities.GroupingActivity.GroupingActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Change user from the sliding menu to another car with auto-login, then remove the driver from the device. */
public class DriverChoiceTest extends AppTestBase {
    @Test
    public void changeUserThenRemoveDriverFromDevice() throws Exception {
        signIn();
        click(app.findViewById(R.id.menu_llChangeUser));
        click(dialog().findViewById(android.R.id.button1));
        pick((ListView) dialogWith(R.id.DriversListView).findViewById(R.id.DriversListView), 0);
        Dialog cars = dialogWith(R.id.CarsListView);
        ((CheckBox) cars.findViewById(R.id.cbAutoLogin)).setChecked(true);
        pick((ListView) cars.findViewById(R.id.CarsListView), 1);
        waitFor("signed in with the second car", () -> server.isSignedIn(1) && server.describe().contains("B002BB77") && SeDiDriverClient.IsFullAuthorized);
        assertEquals("B002BB77", AutoLoginInfo.Load().CarNumber); // what the next start's CheckSession uses

        click(app.findViewById(R.id.menu_llServices));
        GroupingActivity services = StartedScreens.next(GroupingActivity.class);
        click(services.findViewById(R.id.btnRemoveUser));
        click(dialog().findViewById(android.R.id.button1));
        dialogWith(R.id.etPhone); // the device has no driver now: SMS sign-in
        assertTrue(Prefs.getString(Application.getLicenseKeyNameNew(1)).isEmpty());
        assertTrue(app.getLicence(1).isEmpty());
        assertFalse(server.isSignedIn(1));
    }
}
