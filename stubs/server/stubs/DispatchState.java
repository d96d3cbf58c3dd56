package stubs;

import org.joda.time.DateTime;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import sedi.android.consts.ClientStatus;
import sedi.android.net.transfer_object.DistrictM;
import sedi.android.net.transfer_object.LatLong;
import sedi.android.net.transfer_object.MobileAuction;
import sedi.android.net.transfer_object.MobileOrderInfo;
import sedi.android.net.transfer_object.ShortCarInfo;
import sedi.android.objects.DriverBadge;
import sedi.android.orders.MobileOrderPaymentType;
import sedi.android.subscription.MobileDriverSubscriptionForOrder;
import sedi.configuration.MobileDriverFilter;

/**
 * Stand-in for the dispatch company's database: the in-memory state shared by the stand-in
 * dispatch server (DispatchServer) and the stand-in web API (WebStandIn). Nothing is stored on
 * disk; a restart begins with the seed data of {@link #seed()}.
 */
public class DispatchState {
    static final LatLong CENTER = new LatLong(55.7539, 37.6208);
    private static final SecureRandom RANDOM = new SecureRandom();

    /** Dispatch-side driver record. */
    public static class DriverRec {
        public int id;
        public String name;
        public String phone;
        /** Issued only by GetAuthenticationData after the right SMS code; null until then. */
        public String licenceKey;
        /** For the login-and-password sign-in; null: the driver has none. */
        public String password;
        public final List<ShortCarInfo> cars = new ArrayList<ShortCarInfo>();
        public double balance;
        public double credit;
        public ClientStatus status = ClientStatus.Free;
        public ClientStatus statusBeforeAlarm = ClientStatus.Free;
        public int currentOrderId = -1;
        public MobileDriverFilter filter = new MobileDriverFilter();
        public final List<MobileDriverSubscriptionForOrder> subscriptions = new ArrayList<MobileDriverSubscriptionForOrder>();
        public DriverBadge badge;
        public LatLong position;
        /** Every GPS point the app has sent, in arrival order. */
        public final List<LatLong> track = new ArrayList<LatLong>();
        public double markSum;
        public int markCount;
        /** The driver's account with the external taximeter app; sent in Initialize when set. */
        public String taximeterLogin;
        public String taximeterPassword;
        public final List<PaymentRec> payments = new ArrayList<PaymentRec>();
        /** "carNumber/CarPhotoType" -> photo id of the latest upload. */
        public final Map<String, Integer> photoIds = new LinkedHashMap<String, Integer>();
    }

    /** An order with its dispatch-side bookkeeping; info is what the app is sent. */
    public static class OrderRec {
        public MobileOrderInfo info;
        public String from;
        public String to;
        public String customer;
        public int driverId;
        public int offeredTo;
        public boolean onExchange;
        public int auctionId;
        public int offeredPercent;
        /** Lowest percent a driver may offer for a "green" order; -1: not a green order. */
        public int minPercent = -1;
        public final List<Integer> refusedBy = new ArrayList<Integer>();
        public boolean closed;
    }

    public static class AuctionRec {
        public MobileAuction auction;
        public DateTime end;
        /** driverId -> offered value. */
        public final Map<Integer, Double> offers = new LinkedHashMap<Integer, Double>();
    }

    public static class ChatMessage {
        public int id;
        public int fromId;
        public String fromName;
        /** driver id, dispatcher id, or -2 for all dispatchers. */
        public int toId;
        public String text;
        public String status = "Sent";
        public DateTime time = DateTime.now();
    }

    public static class BillRec {
        public int id;
        public int driverId;
        public double sum;
        public String service;
        public String payerPhone;
        public DateTime date = DateTime.now();
        public DateTime life = DateTime.now().plusDays(1);
        public String status = "Waiting";
        public String comment = "";
    }

    public static class PaymentRec {
        public DateTime date = DateTime.now();
        public String type;
        public double sum;
        public String desc;
        public double balanceBefore;
        public String comment = "";
    }

    public static class Dispatcher {
        public final int id;
        public final String name;
        public String status;
        public final String phone;

        Dispatcher(int id, String name, String status, String phone) {
            this.id = id;
            this.name = name;
            this.status = status;
            this.phone = phone;
        }
    }

    public static class PaymentSystemRec {
        public final String id;
        public final String name;
        public final double employee;
        public final boolean enabled;

        PaymentSystemRec(String id, String name, double employee, boolean enabled) {
            this.id = id;
            this.name = name;
            this.employee = employee;
            this.enabled = enabled;
        }
    }

    public final Map<Integer, DriverRec> drivers = new LinkedHashMap<Integer, DriverRec>();
    /** deviceId -> ids of the drivers signed in on it. */
    public final Map<String, List<Integer>> devices = new LinkedHashMap<String, List<Integer>>();
    /** Device numbers refused at Login: their drivers sign in with login and password. */
    public final List<String> rejectedDevices = new ArrayList<String>();
    /** pending SMS code -> phone. */
    public final Map<String, String> pendingCodes = new LinkedHashMap<String, String>();
    /** phone -> last code sent to it. */
    public final Map<String, String> lastCodes = new LinkedHashMap<String, String>();
    public final Map<Integer, OrderRec> orders = new LinkedHashMap<Integer, OrderRec>();
    public final Map<Integer, AuctionRec> auctions = new LinkedHashMap<Integer, AuctionRec>();
    public final List<ChatMessage> messages = new ArrayList<ChatMessage>();
    public final Map<Integer, BillRec> bills = new LinkedHashMap<Integer, BillRec>();
    public final List<Dispatcher> dispatchers = new ArrayList<Dispatcher>();
    public final Map<Integer, DistrictM> districts = new LinkedHashMap<Integer, DistrictM>();
    /** Named places: the geocoder's and the address search's gazetteer, also parkings. */
    public final Map<String, LatLong> places = new LinkedHashMap<String, LatLong>();
    public final Map<String, LatLong> parkings = new LinkedHashMap<String, LatLong>();
    /** postcode -> the place in {@link #places} it stands for. */
    public final Map<String, String> postcodes = new LinkedHashMap<String, String>();
    public final List<PaymentSystemRec> paymentSystems = new ArrayList<PaymentSystemRec>();
    /** photo id -> bytes of an uploaded car photo. */
    public final Map<Integer, byte[]> photos = new LinkedHashMap<Integer, byte[]>();
    public final List<String> log = new ArrayList<String>();

    public String companyName = "Stand-in Taxi";
    public String companyAddress = "1 Tverskaya St";
    public String companyEmail = "office@taxi.invalid";
    public String driverManagerPhone = "+70000000010";
    public String qiwiPhone = "+70000000020";
    public String payContactsTime = "09:00-21:00";
    /** The app store: package -> version its page offers. */
    public final Map<String, String> storeVersions = new LinkedHashMap<String, String>();
    /** The company's customer app, whose store link drivers share in the partner program. */
    public String customerAppPackage = "customer.app.standin";
    /** Taximeter rules in the Tariff2 text form (rows '/', columns '|'). */
    public String tariff2 = "MinimalCostTravel|100|MoneyUnit/MainCost|15|Km/MainCost|5|Min/Waiting|5|Min";
    public int tariffId = 1;
    public String tariffDescription = "City: 100 min., 15/km, 5/min, waiting 5/min";
    /** The tariff is a rent one: the app meters it with its rent taximeter. */
    public boolean tariffRent;
    /** Share of an order's cost charged from the balance on completion, and withheld when a take starts its auction. */
    public double commission = 0.1;
    public double fineForRefusal = 0;
    /** Customers pay at the card terminal; false: they refuse. */
    public boolean cardPaid = true;
    public int gpsFilterRadius = 30;
    public double changeRouteDistance = 500;
    /** Drivers must say in how many minutes they arrive when taking a rush order. */
    public boolean arrivalTimeNeeded;

    private int nextDriverId = 1;
    private int nextOrderId = 1001;
    private int nextAuctionId = 1;
    private int nextMessageId = 1;
    private int nextBillId = 1;
    private int nextPhotoId = 1;
    private int nextSubscriptionId = 1;

    public static DispatchState seed() {
        DispatchState s = new DispatchState();
        s.addDriver("+79990000001", "Ivanov Ivan", "A001AA77", "B002BB77");
        s.addDriver("+79990000002", "Petrov Petr", "C003CC77");
        // contacts of drivers and dispatchers share one id space in the app: keep them apart
        s.dispatchers.add(new Dispatcher(101, "Dispatcher Anna", "Online", "+70000000001"));
        s.dispatchers.add(new Dispatcher(102, "Dispatcher Oleg", "Offline", "+70000000002"));
        s.places.put("Tverskaya St 1", new LatLong(55.7575, 37.6132));
        s.places.put("Tverskaya St 20", new LatLong(55.7652, 37.6040));
        s.places.put("Arbat St 10", new LatLong(55.7515, 37.5960));
        s.places.put("Leningradsky Station", new LatLong(55.7763, 37.6555));
        s.places.put("Kursky Station", new LatLong(55.7570, 37.6611));
        s.places.put("Sheremetyevo Airport", new LatLong(55.9726, 37.4146));
        s.places.put("Gorky Park", new LatLong(55.7298, 37.6011));
        s.parkings.put("Station square", new LatLong(55.7760, 37.6560));
        s.parkings.put("Park gates", new LatLong(55.7300, 37.6030));
        s.postcodes.put("125009", "Tverskaya St 1");
        s.postcodes.put("119002", "Arbat St 10");
        s.paymentSystems.add(new PaymentSystemRec("qiwi", "QIWI bill", 0.01, true));
        s.paymentSystems.add(new PaymentSystemRec("qiwiwallet", "QIWI Wallet", 0.02, true));
        s.paymentSystems.add(new PaymentSystemRec("bankcard", "Bank card", 0.03, true));
        s.paymentSystems.add(new PaymentSystemRec("webmoney", "WebMoney", 0.02, false));
        DistrictM centre = new DistrictM();
        centre.DistrictId = 1;
        centre.Name = "Centre";
        centre.Points = new LatLong[]{new LatLong(55.74, 37.59), new LatLong(55.74, 37.65),
                new LatLong(55.77, 37.65), new LatLong(55.77, 37.59)};
        s.districts.put(centre.DistrictId, centre);
        s.storeVersions.put("ru.sedi.driver.blackcab", "1.0");
        s.storeVersions.put(s.customerAppPackage, "1.0");
        return s;
    }

    public DriverRec addDriver(String phone, String name, String... carNumbers) {
        DriverRec d = new DriverRec();
        d.id = nextDriverId++;
        d.phone = phone;
        d.name = name;
        for (String number : carNumbers)
            d.cars.add(new ShortCarInfo(d.id * 100 + d.cars.size() + 1, number));
        d.filter.MaxDistanceToOrder = 5;
        d.filter.PaymentType = MobileOrderPaymentType.All;
        d.filter.MakeDriverEditFilter = true;
        String[] names = name.split(" ");
        d.badge = new DriverBadge(names.length > 1 ? names[1] : name, names[0], "", null, companyName,
                dispatcherPhones(), "Transport inspection", "2 Tverskaya St", "+70000000030");
        drivers.put(d.id, d);
        return d;
    }

    public DriverRec driverByPhone(String phone) {
        for (DriverRec d : drivers.values())
            if (d.phone.equals(phone))
                return d;
        return null;
    }

    public String newCode(String phone) {
        for (Map.Entry<String, String> e : new ArrayList<Map.Entry<String, String>>(pendingCodes.entrySet()))
            if (e.getValue().equals(phone))
                pendingCodes.remove(e.getKey());
        String code;
        do {
            code = String.format(Locale.US, "%06d", RANDOM.nextInt(1000000));
        } while (pendingCodes.containsKey(code));
        pendingCodes.put(code, phone);
        lastCodes.put(phone, code);
        return code;
    }

    public String issueLicenceKey(DriverRec d) {
        if (d.licenceKey == null) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 32; i++)
                sb.append(Character.forDigit(RANDOM.nextInt(16), 16));
            d.licenceKey = sb.toString();
        }
        return d.licenceKey;
    }

    public String dispatcherPhones() {
        StringBuilder sb = new StringBuilder();
        for (Dispatcher p : dispatchers)
            sb.append(sb.length() > 0 ? ", " : "").append(p.phone);
        return sb.toString();
    }

    /** A known place, else a fixed point near the centre derived from the text. */
    public LatLong locate(String address) {
        for (Map.Entry<String, LatLong> e : places.entrySet())
            if (e.getKey().equalsIgnoreCase(address.trim()))
                return e.getValue();
        int h = address.trim().toLowerCase(Locale.US).hashCode();
        LatLong p = new LatLong(CENTER.Latitude + ((h & 0xff) - 128) / 4000.0,
                CENTER.Longitude + (((h >> 8) & 0xff) - 128) / 2500.0);
        places.put(address.trim(), p);
        return p;
    }

    /** Places whose name contains every word of the query (case-insensitive). */
    public List<String> search(String query) {
        List<String> found = new ArrayList<String>();
        String[] words = query.toLowerCase(Locale.US).trim().split("[\\s,]+");
        for (String name : places.keySet()) {
            String n = name.toLowerCase(Locale.US);
            boolean all = true;
            for (String w : words)
                if (w.length() > 0 && !n.contains(w))
                    all = false;
            if (all)
                found.add(name);
        }
        return found;
    }

    public int newOrderId() {
        return nextOrderId++;
    }

    public int newAuctionId() {
        return nextAuctionId++;
    }

    public int newMessageId() {
        return nextMessageId++;
    }

    public int newBillId() {
        return nextBillId++;
    }

    public int newPhotoId() {
        return nextPhotoId++;
    }

    public int newSubscriptionId() {
        return nextSubscriptionId++;
    }

    public BillRec newBill(DriverRec d, double sum, String service, String phone) {
        BillRec b = new BillRec();
        b.id = newBillId();
        b.driverId = d.id;
        b.sum = sum;
        b.service = service;
        b.payerPhone = phone;
        bills.put(b.id, b);
        log("bill " + b.id + " for " + sum + " issued to driver " + d.id);
        return b;
    }

    public void changeBalance(DriverRec d, double delta, String type, String desc) {
        PaymentRec p = new PaymentRec();
        p.type = type;
        p.sum = delta;
        p.desc = desc;
        p.balanceBefore = d.balance;
        d.payments.add(p);
        d.balance += delta;
    }

    public synchronized void log(String line) {
        log.add(DateTime.now().toString("HH:mm:ss ") + line);
        System.out.println("[dispatch] " + line);
    }
}
