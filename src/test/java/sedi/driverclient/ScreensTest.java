package sedi.driverclient;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;

import ru.sedi.driver.blackcab.R;
import sedi.AppTestBase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The UI helpers that no job test goes through, each from its caller. */
public class ScreensTest extends AppTestBase {
    @Test
    public void speechInputOnTheWriteBarFillsTheMessage() throws Exception {
        signIn();
        server.sendChatMessage(1, "Call me");
        View messages = app.findViewById(R.id.rlMessageButton);
        click(messages);
        ListView contacts = (ListView) app.findViewById(R.id.mainFormListView);
        waitFor("the dispatcher's contact", () -> contacts.getAdapter() != null && contacts.getAdapter().getCount() == 1);
        click(contacts.getAdapter().getView(0, null, contacts)); // the row opens the contact's messages
        waitFor("the write bar", () -> app.findViewById(R.id.messageWriteLayout).getVisibility() == View.VISIBLE);

        click(app.findViewById(R.id.ibtnMic));
        ShadowActivity.IntentForResult asked = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());
        shadowOf(app).receiveResult(asked.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Collections.singletonList("On my way"))));
        assertEquals("On my way", ((EditText) app.findViewById(R.id.messageInput)).getText().toString());
    }
}
