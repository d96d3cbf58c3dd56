package sedi.jobs;

import android.app.Dialog;
import android.webkit.WebView;

import org.junit.Test;

import ru.sedi.driver.blackcab.R;
import sedi.AppTestBase;
import sedi.driverclient.activities.driver_registration_activity.DriverRegistrationActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** "Register" in the SMS dialog opens the registration page in DriverRegistrationActivity's WebView. */
public class RegistrationTest extends AppTestBase {
    @Test
    public void registrationPageOpens() throws Exception {
        startApp();
        Dialog sms = dialogWith(R.id.btnWantRegister);
        type(sms.findViewById(R.id.etCode), "7");
        click(sms.findViewById(R.id.btnWantRegister));
        DriverRegistrationActivity page = StartedScreens.next(DriverRegistrationActivity.class);
        WebView web = (WebView) page.findViewById(R.id.wvRegistration);
        assertEquals(app.getString(R.string.driver_registration_url), shadowOf(web).getLastLoadedUrl());
    }
}
