package sedi.jobs;

import android.app.Dialog;

import org.junit.Test;

import ru.sedi.driver.blackcab.R;
import sedi.AppTestBase;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The sign-in's phone check: a malformed number is refused with a message and nothing is sent. */
public class SignInRulesTest extends AppTestBase {
    @Test
    public void malformedPhoneIsRejected() throws Exception {
        startApp();
        Dialog sms = dialogWith(R.id.etPhone);
        type(sms.findViewById(R.id.etCode), "7");
        type(sms.findViewById(R.id.etPhone), "999-00");
        click(sms.findViewById(R.id.btnAction));
        waitFor("the refusal", () -> onScreen().contains(app.getString(R.string.IncorrerctPhoneOrMail)));
        run(1000);
        assertNull(server.lastCode("+7999-00"));
        assertTrue(sms.isShowing());
    }
}
