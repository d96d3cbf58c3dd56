package sedi.jobs;

import android.widget.Button;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import ru.sedi.driver.blackcab.R;
import sedi.AppTestBase;
import sedi.android.consts.ClientStatus;
import sedi.android.orders.OrderManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The status button lists only the allowed transitions; Busy, Alarm and the alarm's cancel reach the server. */
@GraphicsMode(GraphicsMode.Mode.NATIVE) // measures the button's text as the device does
public class ChangeStatusTest extends AppTestBase {
    @Test
    public void statusButtonChangesTheStatusOnTheServer() throws Exception {
        signIn();
        Button button = (Button) app.findViewById(R.id.formButton);
        assertEquals("[Занят, Тревога]", choices());   // Free: Busy or Alarm
        choose(0);
        waitFor("Busy on the server", () -> server.describe().contains("status Busy"));
        waitFor("the button showing Busy", () -> button.getText().toString().equals(app.getString(R.string.StatusBusy)));

        assertEquals(2, choices().split(",").length); // Busy: Free or Alarm
        choose(1);
        waitFor("Alarm on the server", () -> server.describe().contains("status Alarm"));
        waitFor("Alarm locally", () -> OrderManager.getInstance().getCurrentStatus() == ClientStatus.Alarm);

        assertEquals("[" + app.getString(R.string.StatusAlarmExit) + "]", choices());
        choose(0);
        waitFor("Busy again on the server", () -> server.describe().contains("status Busy"));
        waitFor("Busy again locally", () -> OrderManager.getInstance().getCurrentStatus() == ClientStatus.Busy);

        for (ClientStatus status : ClientStatus.values()) { // each status the button can show reads whole
            OrderManager.getInstance().setClientStatus(status);
            run(100);
            assertTrue(button.getText() + " on " + button.getLineCount() + " lines", button.getLineCount() <= 2);
        }
    }

    private String choices() throws Exception {
        click(app.findViewById(R.id.formButton));
        return onScreen().toString();
    }

    private void choose(int position) throws Exception {
        pick((ListView) dialogWith(R.id.StatesListView).findViewById(R.id.StatesListView), position);
    }
}
