package sedi.tinytinarytormatter;

import org.joda.time.DateTime;
import org.junit.Test;

import sedi.android.bourse.BourseOrderInfo;
import sedi.android.bourse.BourseOrderType;
import sedi.android.consts.ClientStatus;
import sedi.android.net.remote_command.DriverClientInitializationData;
import sedi.android.net.remote_command.RemoteCommand;
import sedi.android.net.remote_command.RemoteCommandHelper;
import sedi.android.net.remote_command.RemoteCommands;
import sedi.android.net.remote_command.RemoteParameter;
import sedi.android.net.transfer_object.LatLong;
import sedi.android.net.transfer_object.MobileOrderInfo;
import sedi.android.net.transfer_object.OrderType;
import sedi.android.save_data_helpers.MobileOrderSaveHelper;
import sedi.android.subscription.MobileDriverSubscriptionForOrder;
import sedi.configuration.MobileDriverFilter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class TinyFormatterTest {

    @Test
    public void requestParametersOfEveryKindRoundTrip() throws Exception {
        MobileDriverSubscriptionForOrder sub = new MobileDriverSubscriptionForOrder();
        sub.SubscriptionId = 7;
        sub.CoordinateToSearchFrom = new LatLong(55.75, 37.61);
        sub.DestinationPointRadius = 2.5;
        DateTime time = new DateTime(2024, 5, 1, 10, 30);

        byte[] data = RemoteCommandHelper.GetRemoteCommand(RemoteCommands.UpdateGpsData2, "id-1",
                new RemoteParameter("orderId", 42),
                new RemoteParameter("millisecond", 1234567890123L),
                new RemoteParameter("isFree", true),
                new RemoteParameter("message", "Привет"),
                new RemoteParameter("status", ClientStatus.Busy),
                new RemoteParameter("nothing", null),
                new RemoteParameter("subscription", sub),
                new RemoteParameter("subscriptions", new MobileDriverSubscriptionForOrder[]{sub, null}),
                new RemoteParameter("orderIds", new Integer[]{3, null}),
                new RemoteParameter("districtIds", new int[]{5, 6}),
                new RemoteParameter("photo", new byte[]{1, 2, 3}),
                new RemoteParameter("time", time));
        // frame length prefix: 4 bytes, big-endian, read back by ToInt
        assertArrayEquals(new byte[]{0, 0, 1, 2}, BinaryConverter.ToBinary(258));
        assertEquals(data.length, BinaryConverter.ToInt(BinaryConverter.ToBinary(data.length)));

        RemoteCommand cmd = RemoteCommandHelper.GetCommand(data);
        assertEquals("UpdateGpsData2", cmd.Command);
        assertEquals("id-1", cmd.CommandId);
        assertEquals(12, cmd.CountParameters);
        assertEquals(Integer.valueOf(42), cmd.GetParameter("ORDERID", int.class));
        assertEquals(Long.valueOf(1234567890123L), cmd.GetParameter("millisecond", long.class));
        assertEquals(Boolean.TRUE, cmd.GetParameter("isFree", boolean.class));
        assertEquals("Привет", cmd.GetParameter("message", String.class));
        assertSame(ClientStatus.Busy, cmd.GetParameter("status", ClientStatus.class));
        assertNull(cmd.GetParameter("nothing", String.class));
        assertEquals(time.getMillis(), ((DateTime) cmd.GetParameter("time", DateTime.class)).getMillis());
        assertArrayEquals(new Integer[]{3, null}, (Integer[]) cmd.GetParameter("orderIds", Integer[].class));
        assertArrayEquals(new int[]{5, 6}, (int[]) cmd.GetParameter("districtIds", int[].class));
        assertArrayEquals(new byte[]{1, 2, 3}, (byte[]) cmd.GetParameter("photo", byte[].class));

        MobileDriverSubscriptionForOrder[] subs = (MobileDriverSubscriptionForOrder[])
                cmd.GetParameter("subscriptions", MobileDriverSubscriptionForOrder[].class);
        assertEquals(2, subs.length);
        assertNull(subs[1]);
        MobileDriverSubscriptionForOrder back = (MobileDriverSubscriptionForOrder)
                cmd.GetParameter("subscription", MobileDriverSubscriptionForOrder.class);
        assertEquals(7, back.SubscriptionId);
        assertEquals(37.61, back.CoordinateToSearchFrom.Longitude, 0);
        assertNull(back.Radius);
        assertEquals(Double.valueOf(2.5), back.DestinationPointRadius);
        assertTrue(back.TurnedOn);
    }

    @Test
    public void repliesStayRawUntilDeserializeResultGetsTheType() {
        MobileOrderInfo order = new MobileOrderInfo();
        order.OrderId = 9;
        order.StartTime = new DateTime(2024, 5, 1, 12, 0);
        order.Type = OrderType.Rush;
        order.Route = new LatLong[]{new LatLong(1, 2), new LatLong(3, 4)};
        DriverClientInitializationData init = new DriverClientInitializationData();
        init.Status = ClientStatus.Free;
        init.DriverFilter = new MobileDriverFilter();
        init.DriverOrders = new MobileOrderInfo[]{order};
        init.WorkPhones = new String[]{"+100"};

        RemoteCommand reply = reply(init);
        assertTrue(reply.IsResult);
        assertSame(BinaryObject.class, reply.Result.getClass());
        DriverClientInitializationData back = (DriverClientInitializationData)
                reply.GetResult(DriverClientInitializationData.class);
        assertSame(ClientStatus.Free, back.Status);
        assertNull(back.Subscriptions);
        assertNull(back.DriverFilter.MaxDistanceToOrder);
        assertArrayEquals(new String[]{"+100"}, back.WorkPhones);
        MobileOrderInfo orderBack = back.DriverOrders[0];
        assertEquals(9, orderBack.OrderId);
        assertSame(OrderType.Rush, orderBack.Type);
        assertEquals(order.StartTime.getMillis(), orderBack.StartTime.getMillis());
        assertEquals(4, orderBack.Route[1].Longitude, 0);

        assertSame(Long.class, reply(5L).Result.getClass());
        assertSame(Boolean.class, reply(false).Result.getClass());
        assertEquals("Busy", reply(ClientStatus.Busy).Result);
        assertSame(ClientStatus.Busy, reply(ClientStatus.Busy).GetResult(ClientStatus.class));
        assertSame(BinaryArray.class, reply(new OrderType[0]).Result.getClass());
        assertArrayEquals(new OrderType[]{OrderType.Preliminary},
                (OrderType[]) reply(new OrderType[]{OrderType.Preliminary}).GetResult(OrderType[].class));
        RemoteCommand failed = RemoteCommandHelper.GetCommand(RemoteCommandHelper.GetRemoteCommandResult("id", null, "boom"));
        assertNull(failed.Result);
        assertEquals("boom", failed.Exception);
    }

    @Test
    public void savedOrdersKeepPrivateFieldsAndSkipIgnoredOnes() {
        BourseOrderInfo order = new BourseOrderInfo(11, "offer", "Main st 1", "12:00",
                BourseOrderType.BourseOrder, OrderType.Rush);
        order.SetOrderTime(new DateTime(2030, 1, 1, 0, 0));
        MobileOrderSaveHelper file = new MobileOrderSaveHelper();
        file.Orders = new BourseOrderInfo[]{order};

        // the order's Runnable and Thread fields are marked IgnoreSerializationAttribute:
        // serializing them would throw
        byte[] bytes = TinyFormatter.Serialize(file);
        MobileOrderSaveHelper back = (MobileOrderSaveHelper) TinyFormatter.Deserialize(bytes, MobileOrderSaveHelper.class);

        assertEquals(11, back.Orders[0].GetOrderId());
        assertEquals(order.GetOrderTime().getMillis(), back.Orders[0].GetOrderTime().getMillis());
        assertSame(BourseOrderType.BourseOrder, back.Orders[0].GetBourseOrderType());
    }

    private static RemoteCommand reply(Object result) {
        return RemoteCommandHelper.GetCommand(RemoteCommandHelper.GetRemoteCommandResult("id-2", result, ""));
    }
}
