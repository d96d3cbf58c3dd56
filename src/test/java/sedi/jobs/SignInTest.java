package sedi.jobs;

import org.junit.Test;

import ru.sedi.driver.blackcab.R;
import sedi.AppTestBase;
import sedi.android.Application;
import sedi.configuration.Prefs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/** The SMS sign-in from the start: phone, code from the server, licence key stored, driver and car lists, main screen. */
public class SignInTest extends AppTestBase {
    @Test
    public void smsSignInReachesTheMainScreenWithTheLicenceKey() throws Exception {
        signIn();
        assertNotNull(app.findViewById(R.id.formButton));
        assertFalse(Prefs.getString(Application.getLicenseKeyNameNew(1)).isEmpty());
    }
}
