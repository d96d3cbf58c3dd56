package sedi.driverclient;

import org.junit.Test;

import ru.sedi.driver.blackcab.R;
import sedi.AppTestBase;
import sedi.android.Application;
import sedi.configuration.Prefs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

public class SignInTest extends AppTestBase {
    @Test
    public void smsSignInReachesTheMainScreenWithTheLicenceKey() throws Exception {
        signIn();
        assertNotNull(app.findViewById(R.id.formButton));
        assertFalse(Prefs.getString(Application.getLicenseKeyNameNew(1)).isEmpty());
    }
}
