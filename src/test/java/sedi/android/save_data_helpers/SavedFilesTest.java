package sedi.android.save_data_helpers;

import org.junit.Test;

import sedi.AppTestBase;
import sedi.android.bourse.BourseOrderInfo;
import sedi.android.utils.BourseManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The exchange orders the app keeps between runs read back as they were written (AutoLogin.al: DriverChoiceTest). */
public class SavedFilesTest extends AppTestBase {
    @Test
    public void exchangeOrdersReadBackFromTheirFile() throws Exception {
        signIn();
        int orderId = server.createOrder("Lenina 1", "Mira 2", 350);
        server.putOnExchange(orderId);
        BourseOrderInfo live = waitFor("the exchange order", () -> BourseManager.getInstance().GetAllOrders()[0]);
        MobileOrderSaveHelper.Save(); // as on exit; the save that addOrder starts runs before the order is listed
        BourseOrderInfo saved = waitFor("the order in " + MobileOrderSaveHelper.FileName, () -> {
            MobileOrderSaveHelper data = (MobileOrderSaveHelper) SaveObjectHelper.Load(MobileOrderSaveHelper.FileName, MobileOrderSaveHelper.class);
            return data != null && data.Orders.length == 1 ? data.Orders[0] : null;
        });
        assertEquals(orderId, saved.GetOrderId());
        assertEquals(live.getCost(), saved.getCost(), 0);
        assertEquals(live.GetBourseOrderType(), saved.GetBourseOrderType());
        assertEquals(live.GetOrderTime(), saved.GetOrderTime());

        SaveObjectHelper.Delete(MobileOrderSaveHelper.FileName);
        assertNull(SaveObjectHelper.Load(MobileOrderSaveHelper.FileName, MobileOrderSaveHelper.class));
    }
}
