package sedi.jobs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import ru.sedi.driver.blackcab.R;
import sedi.AppTestBase;
import sedi.driverclient.SeDiDriverClient;

import static org.junit.Assert.assertFalse;

/** The server rejects the device number, the login form shows, login and password lead to the driver and car lists. */
public class LoginTest extends AppTestBase {
    @Test
    public void rejectedDeviceSignsInWithLoginAndPassword() throws Exception {
        signIn();
        server.setPassword(1, "secret");
        server.rejectDevice(SeDiDriverClient.GetDeviceId(), true);
        click(app.findViewById(R.id.menu_llChangeUser));
        click(dialog().findViewById(android.R.id.button1));

        AlertDialog login = (AlertDialog) waitFor("the login form", () -> {
            for (Dialog d : ShadowDialog.getShownDialogs())
                if (d.isShowing() && d.findViewById(R.id.LoginEd) != null)
                    return d;
            return null;
        });
        type(login.findViewById(R.id.LoginEd), PHONE);
        type(login.findViewById(R.id.PasswordEd), "wrong");
        login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the fields cleared", () -> ((EditText) login.findViewById(R.id.PasswordEd)).getText().length() == 0);
        run(3000); // the refusal reconnects: the server asks for the login again, the form stays in front
        for (Dialog d : ShadowDialog.getShownDialogs())
            assertFalse("the SMS dialog over the login form", d.isShowing() && d.findViewById(R.id.etPhone) != null);

        type(login.findViewById(R.id.LoginEd), PHONE);
        type(login.findViewById(R.id.PasswordEd), "secret");
        login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pick((ListView) dialogWith(R.id.DriversListView).findViewById(R.id.DriversListView), 0);
        pick((ListView) dialogWith(R.id.CarsListView).findViewById(R.id.CarsListView), 0);
        waitFor("signed in again", () -> SeDiDriverClient.IsFullAuthorized && server.isSignedIn(1));
    }
}
