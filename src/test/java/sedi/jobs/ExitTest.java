package sedi.jobs;


import org.junit.Test;

import java.io.File;

import ru.sedi.driver.blackcab.R;
import sedi.AppTestBase;
import sedi.android.orders.OrderManager;
import sedi.android.save_data_helpers.AppDataSaveHelper;

import static org.junit.Assert.assertEquals;

/** Exit from the sliding menu saves the state and, with an order active, asks first (its OK ends the process). */
public class ExitTest extends AppTestBase {
    @Test
    public void exitWithActiveOrderSavesAndAsks() throws Exception {
        signIn();
        int order = server.createOrder("Tverskaya 1", "Arbat 10", 500);
        server.assignOrder(order, 1, null);
        waitFor("the order in the app", () -> OrderManager.getInstance().getCurrentOrderId() == order);
        waitFor("the order's notice", () -> onScreen().contains("assigned to you"));
        dialog().dismiss();

        File saved = new File(app.getFilesDir(), "SavedData/" + AppDataSaveHelper.FileName);
        saved.delete();
        click(app.findViewById(R.id.menu_llExit));
        waitFor("the question", () -> onScreen().contains(app.getString(R.string.msg_ExitMessageOnCurrentOrder)));
        waitFor("the state saved", saved::exists);
        click(dialog().findViewById(android.R.id.button2));
        run(500);
        assertEquals(order, OrderManager.getInstance().getCurrentOrderId());

        click(app.findViewById(R.id.menu_llExit));
        waitFor("the question again", () -> onScreen().contains(app.getString(R.string.msg_ExitMessageOnCurrentOrder)));
        server.informDriver(1, "Still on the line"); // the bus's pushes still reach the app
        waitFor("the dispatcher's message", () -> onScreen().contains("Still on the line"));
    }
}
