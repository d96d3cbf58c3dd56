package stubs;

import org.joda.time.DateTime;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import sedi.android.consts.ClientStatus;
import sedi.android.net.remote_command.DriverClientInitializationData;
import sedi.android.net.remote_command.RemoteCommand;
import sedi.android.net.remote_command.RemoteCommandHelper;
import sedi.android.net.remote_command.RemoteCommands;
import sedi.android.net.remote_command.RemoteParameter;
import sedi.android.net.remote_command.YandexAuthorizationDriverData;
import sedi.android.net.transfer_object.AuctionOfferResult;
import sedi.android.net.transfer_object.AuctionType;
import sedi.android.net.transfer_object.AuthenticationResult;
import sedi.android.net.transfer_object.ClientStatusResult;
import sedi.android.net.transfer_object.DistrictM;
import sedi.android.net.transfer_object.DriverRating;
import sedi.android.net.transfer_object.LatLong;
import sedi.android.net.transfer_object.MobileAuction;
import sedi.android.net.transfer_object.MobileAuctionOfferInfo;
import sedi.android.net.transfer_object.MobileAuthenticationInfo;
import sedi.android.net.transfer_object.MobileDriverRating;
import sedi.android.net.transfer_object.MobileOrderInfo;
import sedi.android.net.transfer_object.OfferOrder;
import sedi.android.net.transfer_object.OrderConfirmationResult;
import sedi.android.net.transfer_object.OrderConfirmationResultInfo;
import sedi.android.net.transfer_object.OrderStatus;
import sedi.android.net.transfer_object.OrderType;
import sedi.android.net.transfer_object.ShortCarInfo;
import sedi.android.net.transfer_object.ShortNameInfo;
import sedi.android.net.transfer_object.TaximeterMode;
import sedi.android.objects.DriverOrderRegistration;
import sedi.android.objects.MobileAuthenticationData;
import sedi.android.orders.CostChangePermission;
import sedi.android.subscription.MobileDriverSubscriptionForOrder;
import sedi.android.taximeter.MobileTariffInfo;
import sedi.android.taximeter.MobileSpecialService;
import sedi.configuration.MobileDriverFilter;
import sedi.driverclient.activities.payment_activity.PaymentBillInfoForMobile;
import sedi.driverclient.activities.payment_activity.QiwiWalletDetailedPaymentInfo;
import sedi.driverclient.activities.photo_control_activity.CarPhotoType;
import sedi.tinytinarytormatter.BinaryConverter;
import sedi.tinytinarytormatter.TinyFormatter;
import stubs.DispatchState.AuctionRec;
import stubs.DispatchState.BillRec;
import stubs.DispatchState.ChatMessage;
import stubs.DispatchState.Dispatcher;
import stubs.DispatchState.DriverRec;
import stubs.DispatchState.OrderRec;

/**
 * Stand-in for the taxi company's dispatch server (TCP, default port 4020). It speaks the app's
 * own protocol with the app's own classes: frames of [4-byte length][TinyFormatter(RemoteCommand)],
 * requests answered through RemoteCommandHelper, pushes that ServerService handles, and the old
 * string commands of ServerConnection carried inside SendOldCommand. Its state (DispatchState) is
 * in memory. The SMS gateway is stood in for by printing the code on the console
 * ({@link #lastCode(String)} for tests). The public methods under "control" are what a dispatcher
 * would do; StandInServers maps console lines onto them.
 */
public class DispatchServer {
    public static final String NEED_LICENCE_KEY = "Need licence key";

    /** One connected app. */
    static final class Session {
        final Socket socket;
        final OutputStream out;
        String deviceId;
        int driverId;
        String carNumber;
        boolean authorized;
        final List<Runnable> afterReply = new ArrayList<Runnable>();

        Session(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }
    }

    /** A refusal whose text the app receives as the reply's Exception. */
    static final class Refusal extends Exception {
        Refusal(String message) {
            super(message);
        }
    }

    final DispatchState state;
    private final String apiUrl;
    private final ServerSocket serverSocket;
    private final List<Session> sessions = new CopyOnWriteArrayList<Session>();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
    /** CommandId -> reply frame, so a resent guaranteed command is answered without running twice. */
    private final Map<String, byte[]> replies = new LinkedHashMap<String, byte[]>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, byte[]> eldest) {
            return size() > 2000;
        }
    };
    private volatile boolean running = true;
    private volatile int pings;
    private volatile int photoIdLookups;

    public DispatchServer(DispatchState state, int port, String apiUrl) throws IOException {
        this.state = state;
        this.apiUrl = apiUrl;
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, "dispatch-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void stop() {
        running = false;
        timer.shutdownNow();
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        for (Session s : sessions)
            close(s);
    }

    // ------------------------------------------------------------------ transport

    private void acceptLoop() {
        while (running) {
            try {
                final Socket socket = serverSocket.accept();
                final Session s = new Session(socket);
                sessions.add(s);
                Thread reader = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        readLoop(s);
                    }
                }, "dispatch-session");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                if (running)
                    state.log("accept failed: " + e);
            }
        }
    }

    private void readLoop(Session s) {
        state.log("app connected from " + s.socket.getRemoteSocketAddress());
        try {
            DataInputStream in = new DataInputStream(s.socket.getInputStream());
            byte[] lengthBytes = new byte[4];
            while (running) {
                in.readFully(lengthBytes);
                int length = toInt(lengthBytes);
                if (length < 0 || length > 1000000)
                    throw new IOException("bad frame length " + length);
                byte[] payload = new byte[length];
                in.readFully(payload);
                onFrame(s, payload);
            }
        } catch (IOException e) {
            // the app went away
        } finally {
            close(s);
            state.log("app disconnected" + (s.driverId > 0 ? " (driver " + s.driverId + ")" : ""));
        }
    }

    private static int toInt(byte[] bytes) throws IOException {
        try {
            return BinaryConverter.ToInt(bytes);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private void close(Session s) {
        sessions.remove(s);
        try {
            s.socket.close();
        } catch (IOException ignored) {
        }
    }

    private void send(Session s, byte[] payload) {
        byte[] length = BinaryConverter.ToBinary(payload.length);
        byte[] frame = new byte[length.length + payload.length];
        System.arraycopy(length, 0, frame, 0, length.length);
        System.arraycopy(payload, 0, frame, length.length, payload.length);
        synchronized (s.out) {
            try {
                s.out.write(frame);
                s.out.flush();
            } catch (IOException e) {
                close(s);
            }
        }
    }

    private void onFrame(Session s, byte[] payload) {
        RemoteCommand rc;
        try {
            rc = RemoteCommandHelper.GetCommand(payload);
        } catch (RuntimeException e) {
            state.log("undecodable frame: " + e);
            return;
        }
        if (rc == null || rc.IsResult)
            return; // the app's answers to our pushes carry nothing we need
        if (rc.Parameters == null)
            rc.Parameters = new RemoteParameter[0];
        boolean answer = rc.CommandId != null && rc.CommandId.length() > 0;
        if (answer) {
            byte[] cached;
            synchronized (replies) {
                cached = replies.get(rc.CommandId);
            }
            if (cached != null) {
                send(s, cached);
                return;
            }
        }
        Object result;
        String error = "";
        synchronized (state) {
            try {
                result = handle(s, rc);
            } catch (Refusal r) {
                result = null;
                error = r.getMessage();
                state.log(rc.Command + " refused: " + error);
            } catch (Exception e) {
                result = null;
                error = String.valueOf(e);
                state.log(rc.Command + " failed: " + e);
            }
        }
        if (answer) {
            byte[] reply = RemoteCommandHelper.GetRemoteCommandResult(rc.CommandId, result, error);
            synchronized (replies) {
                replies.put(rc.CommandId, reply);
            }
            send(s, reply);
        }
        List<Runnable> after;
        synchronized (state) {
            after = new ArrayList<Runnable>(s.afterReply);
            s.afterReply.clear();
        }
        for (Runnable r : after)
            r.run();
    }

    // ------------------------------------------------------------------ pushes

    static RemoteCommand command(String name, Object... namesAndValues) {
        RemoteCommand rc = new RemoteCommand();
        rc.Command = name;
        rc.Parameters = new RemoteParameter[namesAndValues.length / 2];
        for (int i = 0; i < rc.Parameters.length; i++)
            rc.Parameters[i] = new RemoteParameter((String) namesAndValues[2 * i], namesAndValues[2 * i + 1]);
        rc.CountParameters = rc.Parameters.length;
        rc.Exception = "";
        return rc;
    }

    /** Sends a ServerService command (no CommandId: the app does not answer it). */
    void push(Session s, String name, Object... namesAndValues) {
        send(s, TinyFormatter.Serialize(command(name, namesAndValues)));
    }

    /** Sends to every signed-in session of the driver; returns how many got it. */
    int pushToDriver(int driverId, String name, Object... namesAndValues) {
        int count = 0;
        for (Session s : sessions)
            if (s.authorized && s.driverId == driverId) {
                push(s, name, namesAndValues);
                count++;
            }
        return count;
    }

    int pushToAll(int exceptDriverId, String name, Object... namesAndValues) {
        int count = 0;
        for (Session s : sessions)
            if (s.authorized && s.driverId != exceptDriverId) {
                push(s, name, namesAndValues);
                count++;
            }
        return count;
    }

    /** Old string command as ServerConnection.HandleOldCommand reads it: 0, count, then strings. */
    static byte[] oldCommand(String name, String... args) {
        int count = Math.min(args.length + 1, 255);
        List<byte[]> parts = new ArrayList<byte[]>();
        int size = 2;
        for (int i = 0; i < count; i++) {
            String text = i == 0 ? name : args[i - 1];
            byte[] b = (text == null ? "" : text).getBytes(StandardCharsets.UTF_8);
            parts.add(b);
            size += 4 + b.length;
        }
        ByteBuffer buffer = ByteBuffer.allocate(size);
        buffer.put((byte) 0).put((byte) count);
        for (byte[] b : parts)
            buffer.putInt(b.length).put(b);
        return buffer.array();
    }

    void pushOld(Session s, String name, String... args) {
        push(s, "SendOldCommand", "command", oldCommand(name, args));
    }

    int pushOldToDriver(int driverId, String name, String... args) {
        return pushToDriver(driverId, "SendOldCommand", "command", oldCommand(name, args));
    }

    /** Client -> server old command: int count, count strings, then binary items (all length-prefixed). */
    static String[] parseOldCommand(byte[] data) {
        ByteBuffer reader = ByteBuffer.wrap(data);
        int count = reader.getInt();
        String[] result = new String[count];
        for (int i = 0; i < count; i++) {
            byte[] b = new byte[reader.getInt()];
            reader.get(b);
            result[i] = new String(b, StandardCharsets.UTF_8);
        }
        return result;
    }

    // ------------------------------------------------------------------ requests

    private static Object p(RemoteCommand rc, String name, Class<?> type) throws Exception {
        return rc.GetParameter(name, type);
    }

    private static int pInt(RemoteCommand rc, String name) throws Exception {
        return ((Number) p(rc, name, int.class)).intValue();
    }

    private static double pDouble(RemoteCommand rc, String name) throws Exception {
        return ((Number) p(rc, name, double.class)).doubleValue();
    }

    private static String pString(RemoteCommand rc, String name) throws Exception {
        Object v = p(rc, name, String.class);
        return v == null ? null : v.toString();
    }

    private DriverRec me(Session s) throws Refusal {
        DriverRec d = state.drivers.get(s.driverId);
        if (d == null || !s.authorized)
            throw new Refusal(NEED_LICENCE_KEY);
        return d;
    }

    private Object handle(Session s, RemoteCommand rc) throws Exception {
        RemoteCommands command;
        try {
            command = RemoteCommands.valueOf(rc.Command);
        } catch (RuntimeException e) {
            state.log("unknown command " + rc.Command);
            return Boolean.TRUE;
        }
        switch (command) {
            case Ping:
                pings++;
                return System.currentTimeMillis();
            case CheckDriverAndCorrectServer:
                return checkDriver(pString(rc, "phoneNumber"));
            case SendRegistrationData:
                return sendRegistrationData(pString(rc, "phoneNumber"));
            case GetAuthenticationData:
                return getAuthenticationData(pString(rc, "activationKey"), pString(rc, "deviceId"));
            case Login:
                return login(s, pString(rc, "deviceId"));
            case Autorization:
                return autorization(s, pString(rc, "deviceId"), pString(rc, "login"), pString(rc, "password"));
            case GetCars:
                return getCars(s, pInt(rc, "driverId"), pString(rc, "licenceKey"));
            case Authentication:
                return authentication(s, pString(rc, "carNumber"));
            case CheckSession:
                return checkSession(s, pString(rc, "deviceId"), pInt(rc, "driverId"), pString(rc, "carNumber"),
                        (ClientStatus) p(rc, "driverLastStatus", ClientStatus.class), pString(rc, "licenceKey"));
            case SendOldCommand:
                onOldCommand(s, (byte[]) p(rc, "command", byte[].class));
                return Boolean.TRUE;
            case RemoveDriverFromDevice: {
                List<Integer> ids = state.devices.get(s.deviceId);
                if (ids != null)
                    ids.remove(Integer.valueOf(s.driverId));
                s.authorized = false;
                state.log("driver " + s.driverId + " removed from device " + s.deviceId);
                return Boolean.TRUE;
            }
            default:
                return handleSignedIn(s, me(s), command, rc);
        }
    }

    private Object handleSignedIn(Session s, final DriverRec d, RemoteCommands command, RemoteCommand rc) throws Exception {
        switch (command) {
            case SendStatus: {
                ClientStatus status = (ClientStatus) TinyFormatter.GetEnumByName(ClientStatus.class, pString(rc, "status"));
                if (status == null)
                    return Boolean.FALSE;
                if (status == ClientStatus.Alarm && d.status != ClientStatus.Alarm)
                    d.statusBeforeAlarm = d.status;
                d.status = status;
                state.log("driver " + d.id + " status " + status);
                return Boolean.TRUE;
            }
            case UpdateDriverState:
                pushToDriver(d.id, "SetDriverState", "currentOrderId", d.currentOrderId, "newStatus", d.status);
                return Boolean.TRUE;
            case CancelAlarm: {
                d.status = d.statusBeforeAlarm == null ? ClientStatus.Free : d.statusBeforeAlarm;
                ClientStatusResult r = new ClientStatusResult();
                r.OrderId = d.currentOrderId;
                r.ClientStatus = d.status;
                return r;
            }
            case UpdateGpsData2:
                d.position = (LatLong) p(rc, "position", LatLong.class);
                d.track.add(d.position);
                OrderRec pickup = state.orders.get(d.currentOrderId);
                if (d.status == ClientStatus.InWay && pickup != null && d.position != null && d.position.isValid()
                        && km(d.position, pickup.info.Route[0]) <= 0.15)
                    nearCustomer(s, d, pickup);
                return Boolean.TRUE;
            case GetAllDriverOrders:
                return driverOrders(d);
            case ConfirmOrder:
                return confirmOrder(d, pInt(rc, "orderId"), false, pInt(rc, "timeOfFilingCar"));
            case ConfirmExternalOrder:
                return confirmOrder(d, pInt(rc, "orderId"), true, pInt(rc, "timeOfFilingCar"));
            case RefuseOrderOffer: {
                OrderRec o = state.orders.get(pInt(rc, "orderId"));
                if (o == null)
                    return Boolean.FALSE;
                if (o.offeredTo == d.id)
                    o.offeredTo = 0;
                o.refusedBy.add(d.id);
                state.log("driver " + d.id + " refused the offer of order " + o.info.OrderId);
                return Boolean.TRUE;
            }
            case SendReadReceiveOrder: {
                OrderRec o = state.orders.get(pInt(rc, "orderId"));
                if (o != null)
                    o.info.SetNotifyDriverOfOrderAssigned(false);
                return o != null;
            }
            case SetOrderStatus:
                return setOrderStatus(d, pInt(rc, "orderId"), (OrderStatus) p(rc, "status", OrderStatus.class));
            case CompleteOrder:
            case CompleteOrderWithCard:
                return completeOrder(s, d, pInt(rc, "orderId"), pDouble(rc, "cost"), command == RemoteCommands.CompleteOrderWithCard);
            case TryCompleteOrderWithCard: {
                final OrderRec o = state.orders.get(pInt(rc, "orderId"));
                if (o == null || o.driverId != d.id)
                    return Boolean.FALSE;
                final Session session = s;
                final boolean paid = o.info.CanUseCard && state.cardPaid;
                // The customer pays at the terminal (or refuses) a moment after the driver asks for it.
                timer.schedule(new Runnable() {
                    @Override
                    public void run() {
                        push(session, "SendOrderCardPaymentResult", "canComplete", paid);
                    }
                }, 1, TimeUnit.SECONDS);
                return Boolean.TRUE;
            }
            case GetFineSumRangeForRefusalOfOrder: {
                OrderRec o = state.orders.get(pInt(rc, "orderId"));
                return o == null || state.fineForRefusal <= 0 ? "" : String.format(Locale.US, "%.0f", state.fineForRefusal);
            }
            case RefuseDriverOrder: {
                OrderRec o = state.orders.get(pInt(rc, "orderId"));
                if (o == null || o.driverId != d.id)
                    return Boolean.FALSE;
                o.driverId = 0;
                o.refusedBy.add(d.id);
                o.info.Status = OrderStatus.Search;
                releaseDriver(d, o.info.OrderId);
                if (state.fineForRefusal > 0)
                    state.changeBalance(d, -state.fineForRefusal, "chargeoff", "Fine for refusing order " + o.info.OrderId);
                state.log("driver " + d.id + " gave up order " + o.info.OrderId);
                pushStateAfterReply(s, d);
                return Boolean.TRUE;
            }
            case SendMessageToCustomer: {
                OrderRec o = state.orders.get(d.currentOrderId);
                boolean waiting = d.status == ClientStatus.NearCustomer || d.status == ClientStatus.DriverWaitCustomer;
                if (o == null || !waiting || o.info.CustomerPhone == null || o.info.CustomerPhone.isEmpty())
                    return Boolean.FALSE;
                state.log("[SMS to " + o.info.CustomerPhone + "] Your taxi is waiting at " + o.from);
                return Boolean.TRUE;
            }
            case ConfirmOrderInWay: {
                state.log("driver " + d.id + ": " + command + (rc.Parameters.length > 0 ? " " + rc.Parameters[0].Value : ""));
                return Boolean.TRUE;
            }
            case ChangeOrderRouteEvent:
                state.log("driver " + d.id + " route change on order " + pInt(rc, "orderId") + ": " + pString(rc, "reason"));
                return Boolean.TRUE;
            case TakeBourseOrder:
                return takeBourseOrder(s, d, pInt(rc, "orderId"));
            case MakeAuctionOfferNew:
                return makeAuctionOffer(d, pInt(rc, "auctionId"), pDouble(rc, "totalCharge"));
            case MakeOrderOffer: {
                OrderRec o = state.orders.get(pInt(rc, "orderId"));
                if (o == null || !o.onExchange || o.minPercent < 0)
                    return Boolean.FALSE;
                if (pInt(rc, "offeredValue") < o.minPercent || pInt(rc, "offeredValue") > 99)
                    throw new Refusal("The percent must be from " + o.minPercent + " to 99");
                o.offeredPercent = pInt(rc, "offeredValue");
                state.log("driver " + d.id + " offers " + o.offeredPercent + "% for order " + o.info.OrderId);
                return Boolean.TRUE;
            }
            case LoadBourseOrderOffers:
                return loadBourseOrders(d, pInt(rc, "maxBourseOrders"), (Integer[]) p(rc, "orderIds", Integer[].class));
            case LoadAuctions:
                return loadAuctions(d, pInt(rc, "maxAuctions"));
            case GetTariff2: {
                MobileTariffInfo t = new MobileTariffInfo();
                t.TariffId = state.tariffId;
                t.Tariff2 = state.tariff2;
                t.TariffDescription = state.tariffDescription;
                t.SpecialServices = new MobileSpecialService[0];
                t.Rent = state.tariffRent;
                return t;
            }
            case GetDistrictsByIds: {
                int[] ids = (int[]) p(rc, "ids", int[].class);
                List<DistrictM> found = new ArrayList<DistrictM>();
                for (int id : ids == null ? new int[0] : ids)
                    if (state.districts.containsKey(id))
                        found.add(state.districts.get(id));
                return found.toArray(new DistrictM[found.size()]);
            }
            case GetDriverFilter:
                return d.filter;
            case SaveDriverFilter: {
                MobileDriverFilter f = (MobileDriverFilter) p(rc, "filter", MobileDriverFilter.class);
                if (f == null)
                    return Boolean.FALSE;
                f.MakeDriverEditFilter = d.filter.MakeDriverEditFilter; // the company's permission, not the driver's
                d.filter = f;
                return Boolean.TRUE;
            }
            case GetMobileDriverSubscriptionsForOrder:
                return subscriptions(d);
            case ChangeMobileDriverSubscriptionForOrder: {
                MobileDriverSubscriptionForOrder sub = (MobileDriverSubscriptionForOrder) p(rc, "subscription", MobileDriverSubscriptionForOrder.class);
                if (sub == null)
                    throw new Refusal("No subscription");
                for (int i = 0; i < d.subscriptions.size(); i++)
                    if (sub.SubscriptionId > 0 && d.subscriptions.get(i).SubscriptionId == sub.SubscriptionId)
                        d.subscriptions.remove(i--);
                if (sub.SubscriptionId < 1)
                    sub.SubscriptionId = state.newSubscriptionId();
                sub.DriverId = d.id;
                d.subscriptions.add(sub);
                final Session session = s;
                final MobileDriverSubscriptionForOrder[] all = subscriptions(d);
                s.afterReply.add(new Runnable() {
                    @Override
                    public void run() {
                        push(session, "UpdateSubscriptions", "allDriverSubscriptions", all);
                    }
                });
                return null;
            }
            case DeleteMobileDriverSubscriptionForOrder: {
                int id = pInt(rc, "subscriptionId");
                for (int i = 0; i < d.subscriptions.size(); i++)
                    if (d.subscriptions.get(i).SubscriptionId == id)
                        d.subscriptions.remove(i--);
                final Session session = s;
                final MobileDriverSubscriptionForOrder[] all = subscriptions(d);
                s.afterReply.add(new Runnable() {
                    @Override
                    public void run() {
                        push(session, "UpdateSubscriptions", "allDriverSubscriptions", all);
                    }
                });
                return Boolean.TRUE;
            }
            case GetDriverCompanyInfo: {
                MobileDriverRating r = new MobileDriverRating();
                r.CompanyName = state.companyName;
                r.CompanyAddress = state.companyAddress;
                r.CompanyEmail = state.companyEmail;
                r.DispatcherPhones = dispatcherPhones();
                r.DriverManagerPhone = state.driverManagerPhone;
                r.DriverRating = new DriverRating();
                r.DriverRating.MarkCount = d.markCount;
                r.DriverRating.Mark = d.markCount == 0 ? 0 : d.markSum / d.markCount;
                return r;
            }
            case GetDriverBadge:
                return d.badge;
            case SetPhoto:
                d.badge.setPhoto((byte[]) p(rc, "photo", byte[].class));
                return Boolean.TRUE;
            case GetCarPhotoId: {
                photoIdLookups++;
                CarPhotoType type = (CarPhotoType) p(rc, "photoType", CarPhotoType.class);
                Integer id = d.photoIds.get(s.carNumber + "/" + type);
                return id == null ? 0 : id;
            }
            case RequestPhotoControl:
                requestPhotoControl(d.id, "Photo control requested");
                return null;
            case SendMessageForRoule: {
                ChatMessage m = new ChatMessage();
                m.id = state.newMessageId();
                m.fromId = d.id;
                m.fromName = d.name;
                m.toId = -2;
                m.text = "[" + p(rc, "roleType", Object.class) + "] " + pString(rc, "message");
                state.messages.add(m);
                state.log("message from driver " + d.id + ": " + m.text);
                return Boolean.TRUE;
            }
            case SaveEventDurationCallDriverToCustomer:
                state.log("driver " + d.id + " called " + pString(rc, "phoneNumber") + " for " + pInt(rc, "duration") + " s (order " + pInt(rc, "orderId") + ")");
                return Boolean.TRUE;
            case IssueQiwiBill: {
                final BillRec b = state.newBill(d, pDouble(rc, "amount"), "qiwi", d.phone);
                final Session session = s;
                s.afterReply.add(new Runnable() {
                    @Override
                    public void run() {
                        push(session, "IssueQiwiBillResult", "result", String.format(Locale.US,
                                "Bill %d for %.2f is issued to %s", b.id, b.sum, b.payerPhone));
                    }
                });
                return "";
            }
            case GetQiwiPhoneForPaymentNew: {
                String from = pString(rc, "phoneFrom");
                QiwiWalletDetailedPaymentInfo info = new QiwiWalletDetailedPaymentInfo();
                info.PhoneToSendPayment = state.qiwiPhone;
                info.PhonesToPayFrom = from == null || from.isEmpty() || from.equals(d.phone)
                        ? new String[]{d.phone} : new String[]{from, d.phone};
                List<PaymentBillInfoForMobile> open = new ArrayList<PaymentBillInfoForMobile>();
                for (BillRec b : state.bills.values())
                    if (b.driverId == d.id && "Waiting".equals(b.status)) {
                        PaymentBillInfoForMobile i = new PaymentBillInfoForMobile(b.id, b.service, state.qiwiPhone, state.companyName, b.sum);
                        i.BillRegistrationTime = b.date;
                        i.BillLifeTime = b.life;
                        i.PayerPhone = b.payerPhone;
                        i.PayerName = d.name;
                        i.BillComment = b.comment;
                        open.add(i);
                    }
                info.ExistingBills = open.toArray(new PaymentBillInfoForMobile[open.size()]);
                return info;
            }
            case CancelQiwiWalletBill: {
                BillRec b = state.bills.get(pInt(rc, "billId"));
                if (b == null || b.driverId != d.id || !"Waiting".equals(b.status))
                    return Boolean.FALSE;
                b.status = "Cancelled";
                return Boolean.TRUE;
            }
            case RegisterNewOrder: {
                DriverOrderRegistration r = (DriverOrderRegistration) p(rc, "order", DriverOrderRegistration.class);
                if (r == null)
                    return Boolean.FALSE;
                String address = (r.StreetName + " " + r.HouseNumber).trim();
                OrderRec o = newOrder(address, "", 0, r.Name, r.PhoneNumber);
                if (r.Location != null)
                    o.info.Route[0] = r.Location;
                assign(d, o);
                if (r.Status == OrderStatus.Execute && d.currentOrderId == o.info.OrderId) {
                    o.info.Status = OrderStatus.Execute;
                    d.status = ClientStatus.Work;
                }
                pushStateAfterReply(s, d);
                return Boolean.TRUE;
            }
            default:
                state.log("driver " + d.id + ": " + command + " (recorded)");
                return Boolean.TRUE;
        }
    }

    // ------------------------------------------------------------------ sign-in

    private MobileAuthenticationInfo checkDriver(String phone) {
        MobileAuthenticationInfo info = new MobileAuthenticationInfo();
        info.ServerName = new String[0];
        if (phone != null && state.driverByPhone(phone) != null) {
            info.Result = AuthenticationResult.UserFoundOnServer;
            info.Message = "";
        } else {
            info.Result = AuthenticationResult.UserNotFound;
            info.Message = "No driver with the phone " + phone + " works for " + state.companyName + ".";
        }
        return info;
    }

    private Boolean sendRegistrationData(String phone) throws Refusal {
        DriverRec d = phone == null ? null : state.driverByPhone(phone);
        if (d == null)
            throw new Refusal("No driver with the phone " + phone);
        String code = state.newCode(phone);
        System.out.println("[SMS to " + phone + "] code " + code);
        state.log("SMS code sent to " + phone);
        return Boolean.TRUE;
    }

    private MobileAuthenticationData getAuthenticationData(String code, String deviceId) throws Refusal {
        String phone = code == null ? null : state.pendingCodes.remove(code.trim());
        DriverRec d = phone == null ? null : state.driverByPhone(phone);
        if (d == null)
            throw new Refusal("Wrong code");
        List<Integer> ids = state.devices.get(deviceId);
        if (ids == null)
            state.devices.put(deviceId, ids = new ArrayList<Integer>());
        if (!ids.contains(d.id))
            ids.add(d.id);
        MobileAuthenticationData data = new MobileAuthenticationData();
        data.DriverId = d.id;
        data.DriverName = d.name;
        data.LicenceKey = state.issueLicenceKey(d);
        state.log("device " + deviceId + " linked to driver " + d.id);
        return data;
    }

    private ShortNameInfo[] login(Session s, String deviceId) throws Refusal {
        s.deviceId = deviceId;
        if (state.rejectedDevices.contains(deviceId)) { // the old "number" answer: the app shows its login form
            pushOld(s, "number", "false");
            state.log("device " + deviceId + " refused: login and password asked");
            try { // the app shows its login form a few main-loop turns after the push: the (empty) list comes after it
                Thread.sleep(500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return new ShortNameInfo[0]; // no drivers for this device
        }
        List<ShortNameInfo> list = new ArrayList<ShortNameInfo>();
        List<Integer> ids = state.devices.get(deviceId);
        if (ids != null)
            for (Integer id : ids) {
                DriverRec d = state.drivers.get(id);
                if (d != null)
                    list.add(new ShortNameInfo(d.id, d.name, null));
            }
        return list.toArray(new ShortNameInfo[list.size()]);
    }

    private ShortNameInfo autorization(Session s, String deviceId, String login, String password) throws Refusal {
        s.deviceId = deviceId;
        DriverRec d = login == null ? null : state.driverByPhone(login);
        if (d == null || d.password == null || !d.password.equals(password))
            throw new Refusal("Wrong login or password");
        List<Integer> ids = state.devices.get(deviceId);
        if (d == null || ids == null || !ids.contains(d.id))
            throw new Refusal(NEED_LICENCE_KEY);
        state.log("driver " + d.id + " logged in with login and password on device " + deviceId);
        return new ShortNameInfo(d.id, d.name, null);
    }

    private DriverRec keyHolder(int driverId, String licenceKey) throws Refusal {
        DriverRec d = state.drivers.get(driverId);
        if (d == null || d.licenceKey == null || !d.licenceKey.equals(licenceKey))
            throw new Refusal(NEED_LICENCE_KEY);
        return d;
    }

    private ShortCarInfo[] getCars(Session s, int driverId, String licenceKey) throws Refusal {
        DriverRec d = keyHolder(driverId, licenceKey);
        s.driverId = d.id;
        s.authorized = false;
        return d.cars.toArray(new ShortCarInfo[d.cars.size()]);
    }

    private Boolean authentication(Session s, String carNumber) throws Refusal {
        DriverRec d = state.drivers.get(s.driverId);
        if (d == null)
            throw new Refusal(NEED_LICENCE_KEY);
        if (!hasCar(d, carNumber))
            return Boolean.FALSE;
        signIn(s, d, carNumber);
        return Boolean.TRUE;
    }

    private Boolean checkSession(Session s, String deviceId, int driverId, String carNumber, ClientStatus lastStatus, String licenceKey) throws Refusal {
        DriverRec d = keyHolder(driverId, licenceKey);
        s.deviceId = deviceId;
        if (!hasCar(d, carNumber))
            return Boolean.FALSE;
        if (d.currentOrderId < 0 && lastStatus != null && lastStatus != ClientStatus.Unknown)
            d.status = lastStatus;
        s.driverId = d.id;
        signIn(s, d, carNumber);
        return Boolean.TRUE;
    }

    private static boolean hasCar(DriverRec d, String carNumber) {
        for (ShortCarInfo c : d.cars)
            if (c.CarNumber.equals(carNumber))
                return true;
        return false;
    }

    private void signIn(final Session s, final DriverRec d, String carNumber) {
        s.carNumber = carNumber;
        s.authorized = true;
        state.log("driver " + d.id + " (" + d.name + ") signed in with car " + carNumber);
        s.afterReply.add(new Runnable() {
            @Override
            public void run() {
                DriverClientInitializationData data;
                synchronized (state) {
                    data = initializationData(d);
                }
                push(s, "Initialize", "data", data);
            }
        });
    }

    String[] dispatcherPhones() {
        List<String> phones = new ArrayList<String>();
        for (Dispatcher p : state.dispatchers)
            phones.add(p.phone);
        return phones.toArray(new String[phones.size()]);
    }

    DriverClientInitializationData initializationData(DriverRec d) {
        DriverClientInitializationData data = new DriverClientInitializationData();
        data.GpsFilterRagius = state.gpsFilterRadius;
        data.AllowableDistanceForChangeRoute = state.changeRouteDistance;
        data.Balance = d.balance;
        data.Credit = d.credit;
        data.ActiveOrderId = d.currentOrderId;
        data.WorkPhones = dispatcherPhones();
        data.SeDiApiUrl = apiUrl;
        data.Status = d.status;
        data.Subscriptions = subscriptions(d);
        data.DriverNeedIndicatesTimeOfFilingCar = state.arrivalTimeNeeded;
        data.DriverFilter = d.filter;
        data.DriverOrders = driverOrders(d);
        data.CustomerAndroidAppUrl = customerAppUrl();
        if (d.taximeterLogin != null) {
            data.YandexAuthorizationData = new YandexAuthorizationDriverData();
            data.YandexAuthorizationData.Login = d.taximeterLogin;
            data.YandexAuthorizationData.Password = d.taximeterPassword;
        }
        return data;
    }

    /** The customer app's store page on the web stand-in. */
    private String customerAppUrl() {
        return "http://" + apiUrl + "/store/apps/details?id=" + state.customerAppPackage;
    }

    private static MobileDriverSubscriptionForOrder[] subscriptions(DriverRec d) {
        return d.subscriptions.toArray(new MobileDriverSubscriptionForOrder[d.subscriptions.size()]);
    }

    private MobileOrderInfo[] driverOrders(DriverRec d) {
        List<MobileOrderInfo> list = new ArrayList<MobileOrderInfo>();
        for (OrderRec o : state.orders.values())
            if (o.driverId == d.id && !o.closed)
                list.add(o.info);
        return list.toArray(new MobileOrderInfo[list.size()]);
    }

    // ------------------------------------------------------------------ orders

    OrderRec newOrder(String from, String to, double cost, String customer, String phone) {
        OrderRec o = new OrderRec();
        o.from = from;
        o.to = to;
        o.customer = customer == null ? "" : customer;
        MobileOrderInfo i = new MobileOrderInfo();
        i.OrderId = state.newOrderId();
        i.StartTime = DateTime.now().plusMinutes(10);
        i.OrderCost = cost;
        i.CostChangePermission_2 = CostChangePermission.Allow;
        i.ControlTaximeter = TaximeterMode.ManualTurnOn;
        i.Type = OrderType.Rush;
        i.TariffHashCode = state.tariffId;
        i.Route = to == null || to.isEmpty() ? new LatLong[]{state.locate(from)} : new LatLong[]{state.locate(from), state.locate(to)};
        i.DispatcherPhone = state.dispatchers.isEmpty() ? "" : state.dispatchers.get(0).phone;
        i.DriverDispatcherPhone = i.DispatcherPhone;
        i.CustomerPhone = phone;
        i.CanUseCard = true;
        i.CustomerAndroidAppUrl = customerAppUrl();
        i.Status = OrderStatus.New;
        i.SourceSystem = null; // the company's own order, not from an outside system
        // the keys the app reads: 2 customer, 3 phone, 4 date and time, 5 from, 6 to, 8 cost, 9 commission
        i.OfferOrderMessage = String.format(Locale.US, "|%s|%s |%s |%s|%s||%.0f|%.0f", o.customer, phone,
                i.StartTime.toString("dd.MM.yyyy HH:mm"), from, to == null ? "" : to, cost, commission(cost));
        o.info = i;
        state.orders.put(i.OrderId, o);
        state.log("order " + i.OrderId + " created: " + from + " -> " + to + ", " + cost);
        return o;
    }

    OfferOrder toOffer(OrderRec o) {
        OfferOrder offer = new OfferOrder();
        offer.OrderId = o.info.OrderId;
        offer.OfferOrderMessage = o.info.OfferOrderMessage;
        offer.OrderTime = o.info.StartTime;
        offer.Route = o.info.Route;
        offer.Type = o.info.Type;
        offer.Cost = o.info.OrderCost;
        offer.IsBourseOrder = o.onExchange;
        if (o.onExchange)
            offer.StartAuctionWithholding = money(commission(o.info.OrderCost));
        offer.MinAllowedPercentForGreenOrder = o.minPercent;
        offer.IsCashlessOrder = o.info.IsCashlessOrder;
        offer.Distance = o.info.Route.length > 1 ? km(o.info.Route[0], o.info.Route[1]) : 0;
        return offer;
    }

    static double km(LatLong a, LatLong b) {
        double dLat = Math.toRadians(b.Latitude - a.Latitude);
        double dLon = Math.toRadians(b.Longitude - a.Longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.Latitude))
                * Math.cos(Math.toRadians(b.Latitude)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    private OrderConfirmationResultInfo confirmOrder(DriverRec d, int orderId, boolean external, int minutes) {
        OrderConfirmationResultInfo r = new OrderConfirmationResultInfo();
        OrderRec o = state.orders.get(orderId);
        if (o == null || o.closed || (o.driverId != 0 && o.driverId != d.id))
            r.Result = OrderConfirmationResult.OrderNotFound;
        else if (o.auctionId != 0 && state.auctions.containsKey(o.auctionId))
            r.Result = OrderConfirmationResult.OrderOnExchangeCanBeTakenByAuctionOnly;
        else {
            assign(d, o);
            r.Result = OrderConfirmationResult.Ok;
            r.OrderInfo = o.info;
        }
        r.CurrentOrderId = d.currentOrderId;
        r.NewStatus = d.status;
        state.log("driver " + d.id + " confirms " + (external ? "external " : "") + "order " + orderId
                + (minutes > 0 ? ", arriving in " + minutes + " min" : "") + ": " + r.Result);
        return r;
    }

    /** Gives the order to the driver; it becomes current unless the driver is busy with another. */
    private void assign(DriverRec d, OrderRec o) {
        boolean wasOnExchange = o.onExchange;
        o.driverId = d.id;
        o.offeredTo = 0;
        o.onExchange = false;
        o.info.OrderAppointed = true;
        if (d.currentOrderId < 0 || d.currentOrderId == o.info.OrderId) {
            d.currentOrderId = o.info.OrderId;
            d.status = ClientStatus.InWay;
            o.info.Status = OrderStatus.InWay;
        } else {
            o.info.Status = OrderStatus.WaitExecute;
            d.status = ClientStatus.WithNextOrder;
        }
        if (wasOnExchange)
            pushToAll(d.id, "RemoveBourseOrder", "orderId", o.info.OrderId);
    }

    private void releaseDriver(DriverRec d, int orderId) {
        if (d.currentOrderId != orderId)
            return;
        d.currentOrderId = -1;
        d.status = ClientStatus.Free;
        for (OrderRec next : state.orders.values())
            if (next.driverId == d.id && !next.closed && next.info.OrderId != orderId) {
                d.currentOrderId = next.info.OrderId;
                d.status = ClientStatus.InWay;
                next.info.Status = OrderStatus.InWay;
                break;
            }
    }

    /** Tells the app the driver's order and status once the reply to its request is out. */
    private void pushStateAfterReply(final Session s, final DriverRec d) {
        final int current = d.currentOrderId;
        final ClientStatus status = d.status;
        s.afterReply.add(new Runnable() {
            @Override
            public void run() {
                push(s, "SetDriverState", "currentOrderId", current, "newStatus", status);
            }
        });
    }

    /** The driver on the way is at the pickup (by GPS, or as the dispatcher marks it). */
    private void nearCustomer(Session s, DriverRec d, OrderRec o) {
        d.status = ClientStatus.NearCustomer;
        o.info.Status = OrderStatus.NearCustomer;
        state.log("driver " + d.id + " near the customer of order " + o.info.OrderId);
        if (s != null)
            pushStateAfterReply(s, d);
        else
            pushToDriver(d.id, "SetDriverState", "currentOrderId", d.currentOrderId, "newStatus", d.status);
    }

    /** The dispatcher marks the driver on the way as near the customer (as GPS does within 150 m). */
    public int driverNearCustomer(int driverId) {
        synchronized (state) {
            DriverRec d = driver(driverId);
            OrderRec o = state.orders.get(d.currentOrderId);
            if (o == null || d.status != ClientStatus.InWay)
                throw new IllegalArgumentException("driver " + driverId + " is not on the way to an order");
            nearCustomer(null, d, o);
            return 1;
        }
    }

    private Boolean setOrderStatus(DriverRec d, int orderId, OrderStatus status) {
        OrderRec o = state.orders.get(orderId);
        if (o == null || o.driverId != d.id || o.closed || status == null)
            return Boolean.FALSE;
        o.info.Status = status;
        switch (status) {
            case NearCustomer:
                d.status = ClientStatus.NearCustomer;
                break;
            case DriverWaitCustomer:
                d.status = ClientStatus.DriverWaitCustomer;
                break;
            case Execute:
                d.status = ClientStatus.Work;
                break;
            case DoneNoClient:
                o.closed = true;
                releaseDriver(d, orderId);
                break;
            default:
                break;
        }
        state.log("order " + orderId + " -> " + status + " (driver " + d.id + " " + d.status + ")");
        return Boolean.TRUE;
    }

    private Boolean completeOrder(Session s, final DriverRec d, int orderId, double cost, boolean card) {
        OrderRec o = state.orders.get(orderId);
        if (o == null || o.driverId != d.id)
            return Boolean.FALSE;
        if (!o.closed) {
            o.closed = true;
            o.info.Status = OrderStatus.DoneOk;
            o.info.OrderCost = cost;
            if (card)
                state.changeBalance(d, cost, "balancerefill", "Card payment of order " + orderId);
            double charge = commission(cost);
            if (charge > 0)
                state.changeBalance(d, -charge, "chargeoff", "Commission for order " + orderId);
            releaseDriver(d, orderId);
            state.log("order " + orderId + " done by driver " + d.id + ", cost " + cost + (card ? " by card" : ""));
        }
        final int current = d.currentOrderId;
        final ClientStatus status = d.status;
        final String balance = money(d.balance), credit = money(d.credit);
        s.afterReply.add(new Runnable() {
            @Override
            public void run() {
                pushToDriver(d.id, "SetDriverState", "currentOrderId", current, "newStatus", status);
                pushOldToDriver(d.id, "answerbalance", balance, credit);
            }
        });
        return Boolean.TRUE;
    }

    static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    /** The commission on the cost, to the kopeck: charged on completion, withheld when a take starts an auction. */
    private double commission(double cost) {
        return Math.round(cost * state.commission * 100) / 100.0;
    }

    // ------------------------------------------------------------------ exchange and auctions

    private OfferOrder[] loadBourseOrders(DriverRec d, int max, Integer[] ids) {
        List<OfferOrder> list = new ArrayList<OfferOrder>();
        List<Integer> wanted = ids == null ? null : Arrays.asList(ids);
        for (OrderRec o : state.orders.values()) {
            if (max > 0 && list.size() >= max)
                break;
            if (o.onExchange && !o.closed && (wanted == null || wanted.contains(o.info.OrderId)))
                list.add(toOffer(o));
        }
        return list.toArray(new OfferOrder[list.size()]);
    }

    private MobileAuction[] loadAuctions(DriverRec d, int max) {
        List<MobileAuction> list = new ArrayList<MobileAuction>();
        for (AuctionRec a : state.auctions.values()) {
            if (max > 0 && list.size() >= max)
                break;
            list.add(auctionFor(a, d.id));
        }
        return list.toArray(new MobileAuction[list.size()]);
    }

    /** The auction as the given driver sees it. */
    MobileAuction auctionFor(AuctionRec a, int driverId) {
        MobileAuction m = a.auction;
        m.SecondsToFinish = (int) Math.max(0, (a.end.getMillis() - System.currentTimeMillis()) / 1000);
        m.TakingPart = a.offers.containsKey(driverId);
        m.WasOfferFromDriver = a.offers.containsKey(driverId);
        Map.Entry<Integer, Double> best = best(a);
        if (best == null) {
            m.RecommendedOfferedValue = 0;
            m.BestOffers = new MobileAuctionOfferInfo[0];
        } else {
            DriverRec bd = state.drivers.get(best.getKey());
            m.RecommendedOfferedValue = best.getValue();
            m.BestOffers = new MobileAuctionOfferInfo[]{new MobileAuctionOfferInfo(best.getValue(), bd == null ? "" : bd.name)};
        }
        return m;
    }

    private static Map.Entry<Integer, Double> best(AuctionRec a) {
        Map.Entry<Integer, Double> best = null;
        for (Map.Entry<Integer, Double> e : a.offers.entrySet())
            if (best == null || e.getValue() > best.getValue()) // the app's bet form asks for more than the best, in both kinds
                best = e;
        return best;
    }

    private Boolean takeBourseOrder(final Session s, DriverRec d, int orderId) {
        OrderRec o = state.orders.get(orderId);
        final boolean started = o != null && o.onExchange && !o.closed;
        if (started && (o.auctionId == 0 || !state.auctions.containsKey(o.auctionId)))
            startAuction(o.info.OrderId, 60, false);
        if (started) {
            state.auctions.get(o.auctionId).offers.put(d.id, o.info.OrderCost);
            double withheld = commission(o.info.OrderCost);
            if (withheld > 0)
                state.changeBalance(d, -withheld, "chargeoff", "Auction start for order " + orderId);
        }
        final String balance = money(d.balance), credit = money(d.credit);
        s.afterReply.add(new Runnable() {
            @Override
            public void run() {
                pushOld(s, "AnswerTakeBourseOrder", started ? "auctionstarted" : "auctionnonstarted");
                pushOld(s, "answerbalance", balance, credit);
            }
        });
        return Boolean.TRUE;
    }

    private AuctionOfferResult makeAuctionOffer(DriverRec d, int auctionId, double value) throws Refusal {
        AuctionRec a = state.auctions.get(auctionId);
        if (a == null)
            throw new Refusal("The auction is over");
        Double previous = a.offers.get(d.id);
        if (previous != null && previous == value)
            return AuctionOfferResult.DuplicateOffer;
        a.offers.put(d.id, value);
        Map.Entry<Integer, Double> best = best(a);
        state.log("driver " + d.id + " bids " + value + " in auction " + auctionId);
        return best != null && best.getKey() == d.id ? AuctionOfferResult.AcceptedAsTheBest : AuctionOfferResult.Accepted;
    }

    private void finishAuctionLater(final int auctionId, long seconds) {
        timer.schedule(new Runnable() {
            @Override
            public void run() {
                finishAuction(auctionId);
            }
        }, seconds, TimeUnit.SECONDS);
    }

    // ------------------------------------------------------------------ old string commands

    private void onOldCommand(final Session s, byte[] data) throws Refusal {
        if (data == null)
            return;
        String[] c = parseOldCommand(data);
        if (c.length == 0)
            return;
        String name = c[0];
        String[] a = Arrays.copyOfRange(c, 1, c.length);
        if (name.equalsIgnoreCase("ping"))
            return;
        DriverRec d = me(s);
        if (name.equalsIgnoreCase("getbalanceinfo")) {
            pushOld(s, "answerbalance", money(d.balance), money(d.credit));
        } else if (name.equalsIgnoreCase("gps") && a.length >= 2) {
            d.position = new LatLong(Double.parseDouble(a[0]), Double.parseDouble(a[1]));
        } else if (name.equalsIgnoreCase("cancel") && a.length >= 1) {
            OrderRec o = state.orders.get(Integer.parseInt(a[0]));
            if (o != null && o.driverId == d.id && o.info.Status == OrderStatus.Cancelled)
                o.closed = true;
            state.log("driver " + d.id + " acknowledged the cancel of order " + a[0]);
        } else if (name.equalsIgnoreCase("TextVoiceMessage") && a.length >= 2) {
            ChatMessage m = new ChatMessage();
            m.id = state.newMessageId();
            m.fromId = d.id;
            m.fromName = d.name;
            m.toId = Integer.parseInt(a[0]);
            m.text = a[1];
            state.messages.add(m);
            state.log("chat from driver " + d.id + " to " + m.toId + ": " + m.text);
            if (state.drivers.containsKey(m.toId))
                pushOldToDriver(m.toId, "voicemessage", String.valueOf(m.id), d.name, m.text, String.valueOf(d.id));
        } else if (name.equalsIgnoreCase("messagestatus") && a.length >= 2) {
            for (ChatMessage m : state.messages)
                if (String.valueOf(m.id).equals(a[0]))
                    m.status = a[1];
        } else if (name.equalsIgnoreCase("activedrivers")) {
            List<String> list = new ArrayList<String>();
            for (Session other : sessions)
                if (other.authorized && other.driverId != d.id && state.drivers.containsKey(other.driverId)
                        && !list.contains(String.valueOf(other.driverId))) {
                    list.add(String.valueOf(other.driverId));
                    list.add(state.drivers.get(other.driverId).name);
                }
            pushOld(s, "activedrivers", list.toArray(new String[list.size()]));
        } else if (name.equalsIgnoreCase("getactivedispatchers")) {
            List<String> list = new ArrayList<String>();
            for (Dispatcher p : state.dispatchers) {
                list.add(String.valueOf(p.id));
                list.add(p.name);
                list.add(p.status);
            }
            pushOld(s, "getactivedispatchers", list.toArray(new String[list.size()]));
        } else if (name.equalsIgnoreCase("currentAddress") || name.equalsIgnoreCase("currentPostCode")
                || name.equalsIgnoreCase("currentLocationObject")) {
            // [country, city, street, house] / [country, city, object] / [country, postcode]: the gazetteer is
            // the one city's, so country and city are not searched; a postcode stands for its place
            boolean byPostcode = name.equalsIgnoreCase("currentPostCode");
            String postcodePlace = byPostcode && a.length > 1 ? state.postcodes.get(a[1].trim()) : null;
            StringBuilder query = new StringBuilder(postcodePlace == null ? "" : postcodePlace);
            for (int i = 2; !byPostcode && i < a.length; i++)
                query.append(' ').append(a[i]);
            List<String> found = new ArrayList<String>();
            for (String place : byPostcode && postcodePlace == null ? new ArrayList<String>() : state.search(query.toString())) {
                LatLong p = state.places.get(place);
                found.add(place);
                found.add(p.Latitude + "|" + p.Longitude);
                if (name.equalsIgnoreCase("currentPostCode"))
                    break;
            }
            pushOld(s, "FoundedAdresses", found.toArray(new String[found.size()]));
        } else if (name.equalsIgnoreCase("GetParkingGeoMarks")) {
            int max = a.length > 1 ? Integer.parseInt(a[1].trim()) : 100;
            List<String> list = new ArrayList<String>();
            for (Map.Entry<String, LatLong> e : state.parkings.entrySet())
                if (list.size() / 2 < max) {
                    list.add(e.getKey());
                    list.add(e.getValue().Latitude + "|" + e.getValue().Longitude);
                }
            pushOld(s, "GetParkingGeoMarks", list.toArray(new String[list.size()]));
        } else if (name.equalsIgnoreCase("GetBourceOrders")) {
            showExchangeTo(s, d, a);
        } else if (name.equalsIgnoreCase("sendorderreminder") && a.length >= 2) {
            state.log("driver " + d.id + " answers the reminder of order " + a[1] + ": " + a[0]);
        } else {
            state.log("driver " + d.id + " old command " + name + " " + Arrays.toString(a));
        }
    }

    /** GetBourceOrders [lat, lon, radius km, maxOrderCount, ...]: the ids on the exchange near the driver. */
    private void showExchangeTo(Session s, DriverRec d, String[] a) {
        LatLong where = null;
        double radius = 0;
        int max = Integer.MAX_VALUE;
        try {
            where = new LatLong(Double.parseDouble(a[0]), Double.parseDouble(a[1]));
            radius = Double.parseDouble(a[2]);
            max = Integer.parseInt(a[3]);
        } catch (RuntimeException ignored) {
            // "200" coordinates or empty settings: no distance filter
        }
        List<Integer> ids = new ArrayList<Integer>();
        for (OrderRec o : state.orders.values())
            if (o.onExchange && !o.closed && ids.size() < max
                    && (where == null || !where.isValid() || radius <= 0 || km(where, o.info.Route[0]) <= radius))
                ids.add(o.info.OrderId);
        int[] shown = new int[ids.size()];
        for (int i = 0; i < shown.length; i++)
            shown[i] = ids.get(i);
        push(s, "SendShowOrderIds", "orderIds", shown, "externalOrderIds", new int[0]);
    }

    // ------------------------------------------------------------------ control (dispatcher side)

    /** The code last sent to the phone by the stand-in SMS gateway, or null. */
    public String lastCode(String phone) {
        synchronized (state) {
            return state.lastCodes.get(phone);
        }
    }

    public int addDriver(String phone, String name, String... carNumbers) {
        synchronized (state) {
            return state.addDriver(phone, name, carNumbers).id;
        }
    }

    public int createOrder(String from, String to, double cost) {
        synchronized (state) {
            return newOrder(from, to, cost, "Customer", "+79995550000").info.OrderId;
        }
    }

    private OrderRec order(int orderId) {
        OrderRec o = state.orders.get(orderId);
        if (o == null)
            throw new IllegalArgumentException("no order " + orderId);
        return o;
    }

    private DriverRec driver(int driverId) {
        DriverRec d = state.drivers.get(driverId);
        if (d == null)
            throw new IllegalArgumentException("no driver " + driverId);
        return d;
    }

    /** Offers the order to the driver (SendOfferOrder: the app's offer pop-up). */
    public int offerOrder(int orderId, int driverId) {
        synchronized (state) {
            OrderRec o = order(orderId);
            driver(driverId);
            o.offeredTo = driverId;
            o.info.Status = OrderStatus.Search;
            state.log("order " + orderId + " offered to driver " + driverId);
            return pushToDriver(driverId, "SendOfferOrder", "offerOrder", toOffer(o));
        }
    }

    /** Assigns the order without asking (TransferOrderWithoutOffering). */
    public int assignOrder(int orderId, int driverId, String message) {
        synchronized (state) {
            OrderRec o = order(orderId);
            DriverRec d = driver(driverId);
            if (o.driverId != 0 && o.driverId != driverId)
                throw new IllegalArgumentException("order " + orderId + " belongs to driver " + o.driverId);
            assign(d, o);
            o.info.SetNotifyDriverOfOrderAssigned(true);
            state.log("order " + orderId + " assigned to driver " + driverId);
            return pushToDriver(driverId, "TransferOrderWithoutOffering", "order", o.info, "orderId", orderId,
                    "currentOrderId", d.currentOrderId, "newStatus", d.status,
                    "message", message == null || message.isEmpty() ? "Order " + orderId + " is assigned to you" : message);
        }
    }

    /** Cancels the order: its driver gets "cancelorder", the exchange drops it, an open offer is withdrawn. */
    public int cancelOrder(int orderId) {
        synchronized (state) {
            OrderRec o = order(orderId);
            int sent = 0;
            o.info.Status = OrderStatus.Cancelled;
            if (o.driverId != 0) {
                DriverRec d = driver(o.driverId);
                releaseDriver(d, orderId);
                sent += pushOldToDriver(o.driverId, "cancelorder", String.valueOf(orderId));
                pushToDriver(d.id, "SetDriverState", "currentOrderId", d.currentOrderId, "newStatus", d.status);
            } else
                o.closed = true;
            if (o.offeredTo != 0)
                sent += pushToDriver(o.offeredTo, "SendOrderIsNotYoursMessage", "orderId", orderId,
                        "typeOrder", o.info.Type, "orderMessage", o.info.OfferOrderMessage);
            if (o.onExchange)
                sent += pushToAll(0, "RemoveBourseOrder", "orderId", orderId);
            if (o.auctionId != 0 && state.auctions.remove(o.auctionId) != null)
                sent += pushToAll(0, "RemoveAuction", "auctionId", o.auctionId, "externalSystem", "");
            o.offeredTo = 0;
            o.onExchange = false;
            state.log("order " + orderId + " cancelled");
            return sent;
        }
    }

    /** Puts the order on the exchange; every signed-in app gets it in its exchange list. */
    public int putOnExchange(int orderId) {
        synchronized (state) {
            OrderRec o = order(orderId);
            o.onExchange = true;
            o.info.Status = OrderStatus.SearchOnExchange;
            state.log("order " + orderId + " on the exchange");
            return pushToAll(0, "SendOfferOrder", "offerOrder", toOffer(o));
        }
    }

    /** Puts the order on the exchange as a "green" order: drivers may offer a percent from minPercent to 99. */
    public int putOnExchange(int orderId, int minPercent) {
        synchronized (state) {
            order(orderId).minPercent = minPercent;
            return putOnExchange(orderId);
        }
    }

    /** Whether drivers signing in from now on must give their arrival time when taking a rush order. */
    public void setArrivalTimeNeeded(boolean needed) {
        synchronized (state) {
            state.arrivalTimeNeeded = needed;
        }
    }

    /** Starts an auction for the order; it ends after the given seconds and goes to the best bid. */
    public int startAuction(int orderId, int seconds, boolean biddingUp) {
        synchronized (state) {
            OrderRec o = order(orderId);
            AuctionRec a = new AuctionRec();
            a.end = DateTime.now().plusSeconds(seconds);
            MobileAuction m = new MobileAuction();
            m.AuctionId = state.newAuctionId();
            m.OrderId = orderId;
            m.RoutePoints = o.info.Route;
            m.Address = o.from;
            m.Description = o.to;
            m.OfferOrderMessage = o.info.OfferOrderMessage;
            m.OrderTime = o.info.StartTime;
            m.StartTime = o.info.StartTime.toString("dd.MM.yyyy HH:mm");
            m.Type = o.info.Type;
            m.AuctionType_2 = biddingUp ? AuctionType.BiddingUp : null; // null: a bidding-down auction
            m.ExternalSystem = "";
            m.Cost = o.info.OrderCost;
            a.auction = m;
            o.auctionId = m.AuctionId;
            o.onExchange = true;
            o.info.Status = OrderStatus.Auction;
            state.auctions.put(m.AuctionId, a);
            finishAuctionLater(m.AuctionId, seconds);
            state.log("auction " + m.AuctionId + " for order " + orderId + " until " + a.end.toString("HH:mm:ss"));
            for (Session s : sessions)
                if (s.authorized)
                    push(s, "AddAuction", "auction", auctionFor(a, s.driverId));
            return m.AuctionId;
        }
    }

    /** Ends the auction now; the best bidder gets the order assigned. Returns the winner or 0. */
    public int finishAuction(int auctionId) {
        synchronized (state) {
            AuctionRec a = state.auctions.remove(auctionId);
            if (a == null)
                return 0;
            pushToAll(0, "RemoveAuction", "auctionId", auctionId, "externalSystem", "");
            OrderRec o = state.orders.get(a.auction.OrderId);
            Map.Entry<Integer, Double> best = best(a);
            state.log("auction " + auctionId + " over, " + (best == null ? "no bids" : "won by driver " + best.getKey()));
            if (o == null || o.closed)
                return 0;
            o.auctionId = 0;
            if (best == null) {
                o.info.Status = OrderStatus.SearchOnExchange;
                return 0;
            }
            o.onExchange = false;
            pushToAll(best.getKey(), "RemoveBourseOrder", "orderId", o.info.OrderId);
            assignOrder(o.info.OrderId, best.getKey(), "You won the auction for order " + o.info.OrderId);
            return best.getKey();
        }
    }

    /** A dispatcher's chat message (old "voicemessage"). */
    public int sendChatMessage(int driverId, String text) {
        synchronized (state) {
            driver(driverId);
            Dispatcher from = state.dispatchers.get(0);
            ChatMessage m = new ChatMessage();
            m.id = state.newMessageId();
            m.fromId = from.id;
            m.fromName = from.name;
            m.toId = driverId;
            m.text = text;
            state.messages.add(m);
            return pushOldToDriver(driverId, "voicemessage", String.valueOf(m.id), from.name, text, String.valueOf(from.id));
        }
    }

    /** An HTML notice (InformDriver). */
    public int informDriver(int driverId, String html) {
        synchronized (state) {
            driver(driverId);
            return pushToDriver(driverId, "InformDriver", "messageText", html);
        }
    }

    /** Asks for the car photos not yet uploaded for the driver's current car (NeedPhotoControl). */
    public int requestPhotoControl(int driverId, String message) {
        synchronized (state) {
            DriverRec d = driver(driverId);
            int sent = 0;
            for (Session s : sessions)
                if (s.authorized && s.driverId == driverId) {
                    List<CarPhotoType> need = new ArrayList<CarPhotoType>();
                    for (CarPhotoType t : CarPhotoType.values())
                        if (!d.photoIds.containsKey(s.carNumber + "/" + t))
                            need.add(t);
                    if (need.isEmpty())
                        need.addAll(Arrays.asList(CarPhotoType.values()));
                    push(s, "NeedPhotoControl", "message", message, "needPhotos", need.toArray(new CarPhotoType[need.size()]));
                    sent++;
                }
            return sent;
        }
    }

    /** Sets the taximeter tariff handed out by GetTariff2 (rows '/', columns '|'); rent selects the rent taximeter. */
    public void setTariff(String tariff2, boolean rent, String description) {
        synchronized (state) {
            state.tariff2 = tariff2;
            state.tariffRent = rent;
            state.tariffDescription = description;
            state.tariffId++;
        }
    }

    /** Sets the fine GetFineSumRangeForRefusalOfOrder names and RefuseDriverOrder charges; 0: no fine. */
    public void setRefusalFine(double fine) {
        synchronized (state) {
            state.fineForRefusal = fine;
        }
    }

    /** Whether customers pay at the card terminal (true) or refuse (false). */
    public void setCardPaid(boolean paid) {
        synchronized (state) {
            state.cardPaid = paid;
        }
    }

    /** Sets the driver's balance and credit and tells the app (old "answerbalance"). */
    public int setBalance(int driverId, double balance, double credit) {
        synchronized (state) {
            DriverRec d = driver(driverId);
            state.changeBalance(d, balance - d.balance, balance >= d.balance ? "balancerefill" : "chargeoff", "Set by the dispatcher");
            d.credit = credit;
            return pushOldToDriver(driverId, "answerbalance", money(d.balance), money(d.credit));
        }
    }

    /** Gives the driver an account with the external taximeter app; Initialize carries it from the next sign-in. */
    public void setTaximeterAccount(int driverId, String login, String password) {
        synchronized (state) {
            DriverRec d = driver(driverId);
            d.taximeterLogin = login;
            d.taximeterPassword = password;
        }
    }

    /** Puts a version of an app on the store stand-in's page (UpdateChecker reads it). */
    public void publishApp(String packageName, String version) {
        synchronized (state) {
            state.storeVersions.put(packageName, version);
        }
    }

    /** Issues a bill to the driver through a payment system (as a dispatcher's office does); returns its id. */
    public int issueBill(int driverId, double sum, String service) {
        synchronized (state) {
            DriverRec d = driver(driverId);
            return state.newBill(d, sum, service, d.phone).id;
        }
    }

    /** Refuses (or accepts again) the device number at Login; its drivers then sign in with login and password. */
    public void rejectDevice(String deviceId, boolean reject) {
        synchronized (state) {
            state.rejectedDevices.remove(deviceId);
            if (reject)
                state.rejectedDevices.add(deviceId);
        }
    }

    /** Sets the password the driver signs in with (login: the driver's phone). */
    public void setPassword(int driverId, String password) {
        synchronized (state) {
            driver(driverId).password = password;
        }
    }

    /** The GPS points the driver's app has sent, in arrival order. */
    public List<LatLong> track(int driverId) {
        synchronized (state) {
            return new ArrayList<LatLong>(driver(driverId).track);
        }
    }

    /** How many pings the apps have sent. */
    public int pings() {
        return pings;
    }

    /** How many car photo ids the apps have asked for. */
    public int photoIdLookups() {
        return photoIdLookups;
    }

    /** True while the driver has a signed-in app connected. */
    public boolean isSignedIn(int driverId) {
        for (Session s : sessions)
            if (s.authorized && s.driverId == driverId)
                return true;
        return false;
    }

    /** A readable dump of the state, for the console's "status". */
    public String describe() {
        synchronized (state) {
            StringBuilder sb = new StringBuilder();
            for (DriverRec d : state.drivers.values()) {
                List<String> cars = new ArrayList<String>();
                for (ShortCarInfo c : d.cars)
                    cars.add(c.CarNumber);
                sb.append(String.format(Locale.US, "driver %d %s %s cars %s status %s order %d balance %.2f%s%n",
                        d.id, d.name, d.phone, cars, d.status, d.currentOrderId, d.balance, isSignedIn(d.id) ? " ONLINE" : ""));
            }
            for (OrderRec o : state.orders.values())
                sb.append(String.format(Locale.US, "order %d %s -> %s %.0f %s driver %d%s%s%s%s%s%n", o.info.OrderId, o.from, o.to,
                        o.info.OrderCost, o.info.Status, o.driverId, o.onExchange ? " exchange" : "", o.closed ? " closed" : "",
                        o.offeredPercent > 0 ? " offered " + o.offeredPercent + "%" : "",
                        o.offeredTo != 0 ? " offered to driver " + o.offeredTo : "", o.refusedBy.isEmpty() ? "" : " refused by " + o.refusedBy));
            for (AuctionRec a : state.auctions.values())
                sb.append(String.format(Locale.US, "auction %d order %d bids %s%n", a.auction.AuctionId, a.auction.OrderId, a.offers));
            for (DriverRec d : state.drivers.values())
                for (MobileDriverSubscriptionForOrder s : d.subscriptions)
                    sb.append(String.format(Locale.US, "subscription %d driver %d %s %s from %s %s-%s min cost %d%s%n", s.SubscriptionId, d.id,
                            s.Type, s.TurnedOn ? "on" : "off", s.AddressString, s.TimeFrom, s.TimeTo, s.MinCost,
                            s.MinutesToOrder > 0 ? " within " + s.MinutesToOrder + " min" : ""));
            for (ChatMessage m : state.messages)
                sb.append(String.format(Locale.US, "message %d from %d to %d %s: %s%n", m.id, m.fromId, m.toId, m.status, m.text));
            for (DriverRec d : state.drivers.values())
                if (d.position != null)
                    sb.append(String.format(Locale.US, "driver %d at %.4f,%.4f%n", d.id, d.position.Latitude, d.position.Longitude));
            return sb.toString();
        }
    }
}
