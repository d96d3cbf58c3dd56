package stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import sedi.android.net.transfer_object.LatLong;
import sedi.android.net.transfer_object.ShortCarInfo;
import stubs.DispatchState.BillRec;
import stubs.DispatchState.DriverRec;
import stubs.DispatchState.OrderRec;
import stubs.DispatchState.PaymentRec;
import stubs.DispatchState.PaymentSystemRec;

/**
 * Stand-in for the company's web side, on 127.0.0.1 (default port 8080), answering from the
 * dispatch stand-in's state:
 * - the driver HTTP API the app reaches at the SeDiApiUrl that Initialize hands out
 *   (HttpServerManager / Server / HttpResponceParser): command and userkey as request
 *   parameters (query, form or multipart), JSON replies;
 * - the car photo image handler /handlers/sedi/image.ashx used by PhotoControlActivity;
 * - plain HTML pages /registration (also /m/apps/registration, which the app's web view keeps
 *   inside), /help, /help/subscriptions, and /pay for a bill's PayUrl (no money moves here);
 * - the geocoder SubscriptionPrelimActivity calls, at /1.x/?format=json&geocode=TEXT, answering
 *   the response.GeoObjectCollection.featureMember JSON the activity parses, from the gazetteer;
 * - the app store's pages /store/apps/details?id=PACKAGE with the version each offers
 *   (UpdateChecker; the customer app link of the partner program).
 */
public class WebStandIn {
    private static final DateTimeFormatter WEB_DATE = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS");

    private final DispatchState state;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    public WebStandIn(final DispatchState state, int port) throws IOException {
        this.state = state;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    route(exchange);
                } catch (Exception e) {
                    state.log("web " + exchange.getRequestURI() + " failed: " + e);
                    reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                } finally {
                    exchange.close();
                }
            }
        });
        server.setExecutor(executor);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    // ------------------------------------------------------------------ request plumbing

    /** Text parameters plus uploaded files of one request. */
    static final class Request {
        final Map<String, String> params = new LinkedHashMap<String, String>();
        final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();

        String get(String name) {
            for (Map.Entry<String, String> e : params.entrySet())
                if (e.getKey().equalsIgnoreCase(name))
                    return e.getValue();
            return null;
        }
    }

    private static Request read(HttpExchange exchange) throws IOException {
        Request r = new Request();
        parseQuery(exchange.getRequestURI().getRawQuery(), r.params);
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase(Locale.US).startsWith("multipart/"))
            parseMultipart(body, type, r);
        else if (body.length > 0)
            parseQuery(new String(body, StandardCharsets.UTF_8), r.params);
        return r;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0)
            out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void parseQuery(String query, Map<String, String> into) throws UnsupportedEncodingException {
        if (query == null || query.isEmpty())
            return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static void parseMultipart(byte[] body, String contentType, Request r) {
        int at = contentType.indexOf("boundary=");
        if (at < 0)
            return;
        String boundary = contentType.substring(at + 9).replace("\"", "").split(";")[0].trim();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
                break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delimiter, start);
            if (headersEnd < 0 || next < 0)
                break;
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headersEnd + 4, Math.max(headersEnd + 4, next - 2));
            String name = attribute(headers, "name");
            if (name != null) {
                if (attribute(headers, "filename") != null)
                    r.files.put(name, content);
                else
                    r.params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attribute(String headers, String name) {
        String key = " " + name + "=\"";
        int at = headers.indexOf(key);
        if (at < 0)
            key = ";" + name + "=\"";
        at = headers.indexOf(key);
        if (at < 0)
            return null;
        int end = headers.indexOf('"', at + key.length());
        return end < 0 ? null : headers.substring(at + key.length(), end);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++)
                if (data[i + j] != pattern[j])
                    continue outer;
            return i;
        }
        return -1;
    }

    private static void reply(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    private void json(HttpExchange exchange, Object value) throws IOException {
        reply(exchange, 200, "application/json; charset=utf-8", gson.toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    private static void html(HttpExchange exchange, int code, String title, String body) throws IOException {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title>"
                + "<meta name=\"viewport\" content=\"width=device-width\"></head><body><h2>" + title + "</h2>"
                + body + "</body></html>";
        reply(exchange, code, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ------------------------------------------------------------------ routing

    private void route(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Request r = read(exchange);
        if (path.startsWith("/handlers/sedi/image.ashx"))
            image(exchange, r);
        else if (path.startsWith("/1.x"))
            geocode(exchange, r);
        else if (path.equals("/registration") || path.startsWith("/m/apps/registration"))
            registration(exchange, r, path);
        else if (path.startsWith("/help"))
            help(exchange, path);
        else if (path.equals("/pay"))
            payPage(exchange, r);
        else if (path.equals("/store/apps/details"))
            storePage(exchange, r);
        else {
            String command = r.get("command");
            if (command == null) {
                String[] segments = path.split("/");
                command = segments.length == 0 ? "" : segments[segments.length - 1];
            }
            json(exchange, api(command, r));
        }
    }

    // ------------------------------------------------------------------ the driver API

    private static Map<String, Object> failure(String message, String errorId) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("Success", false);
        m.put("Message", message);
        m.put("ErrorId", errorId);
        m.put("ErrorCode", errorId);
        return m;
    }

    private static Map<String, Object> success() {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("Success", true);
        return m;
    }

    private static Map<String, Object> obj(Object... namesAndValues) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < namesAndValues.length; i += 2)
            m.put((String) namesAndValues[i], namesAndValues[i + 1]);
        return m;
    }

    private static DateTime date(String text, DateTime otherwise) {
        if (text == null || text.isEmpty())
            return otherwise;
        try {
            return DateTime.parse(text);
        } catch (IllegalArgumentException e) {
            return otherwise;
        }
    }

    Map<String, Object> api(String command, Request r) {
        synchronized (state) {
            if ("get_paycontacts".equalsIgnoreCase(command)) {
                Map<String, Object> m = success();
                m.put("Contacts", obj("PayEmail", state.companyEmail, "PayPhone", state.qiwiPhone, "CallTime", state.payContactsTime));
                return m;
            }
            String key = r.get("userkey");
            if (key == null)
                key = r.get("key");
            DriverRec d = null;
            for (DriverRec each : state.drivers.values())
                if (each.licenceKey != null && each.licenceKey.equals(key))
                    d = each;
            if (d == null)
                return failure(DispatchServer.NEED_LICENCE_KEY, "loginincorrect");
            state.log("web api " + command + " for driver " + d.id);
            if ("get_orders".equalsIgnoreCase(command))
                return orders(d, date(r.get("from"), new DateTime(0)), date(r.get("to"), DateTime.now()), r.get("statuses"));
            if ("get_bills".equalsIgnoreCase(command))
                return bills(d, date(r.get("datefrom"), new DateTime(0)), date(r.get("dateto"), DateTime.now()));
            if ("get_payments".equalsIgnoreCase(command))
                return payments(d, date(r.get("datefrom"), new DateTime(0)), date(r.get("dateto"), DateTime.now()), r.get("type"));
            if ("get_paymentsystems".equalsIgnoreCase(command))
                return paymentSystems();
            if ("bill".equalsIgnoreCase(command))
                return bill(d, r.get("sum"), r.get("service"));
            if ("save_gps_track".equalsIgnoreCase(command)) {
                byte[] track = r.files.get("gpstrack");
                if (track == null)
                    return failure("No track", "notrack");
                state.log("GPS track of driver " + d.id + ": " + track.length + " bytes");
                return success();
            }
            if ("recognize_car_number".equalsIgnoreCase(command))
                return recognize(d, r.get("carnumber"), r.files.get("photo"));
            if ("add_car_photo".equalsIgnoreCase(command))
                return addCarPhoto(d, r.get("carnumber"), r.get("phototype"), r.files.get("photo"));
            return failure("Unknown command " + command, "unknowncommand");
        }
    }

    private Map<String, Object> orders(DriverRec d, DateTime from, DateTime to, String statuses) {
        List<String> wanted = statuses == null || statuses.isEmpty() ? null : Arrays.asList(statuses.split("\\s*,\\s*"));
        List<Object> list = new ArrayList<Object>();
        for (OrderRec o : state.orders.values()) {
            DateTime when = o.info.StartTime;
            if (o.driverId != d.id || when.isBefore(from) || when.isAfter(to))
                continue;
            if (wanted != null && !wanted.contains(o.info.Status.name()))
                continue;
            List<Object> points = new ArrayList<Object>();
            for (String address : new String[]{o.from, o.to})
                if (address != null && !address.isEmpty())
                    points.add(obj("CityName", "Moscow", "StreetName", address, "HouseNumber", "", "ObjectName", ""));
            list.add(obj("ID", o.info.OrderId, "Owner", obj("Name", state.companyName), "Status", obj("Name", o.info.Status.name()),
                    "Route", obj("Points", points), "Date", when.toString(WEB_DATE), "Cost", (int) o.info.OrderCost));
        }
        Map<String, Object> m = success();
        m.put("Orders", list);
        return m;
    }

    private Map<String, Object> billJson(BillRec b, DriverRec d) {
        String service = b.service;
        for (PaymentSystemRec p : state.paymentSystems)
            if (p.id.equals(b.service))
                service = p.name;
        return obj("ID", String.valueOf(b.id), "Sum", (int) b.sum, "Date", b.date.toString(WEB_DATE),
                "DateLife", b.life.toString(WEB_DATE),
                "Payer", obj("ID", String.valueOf(d.id), "Name", d.name, "Phone", b.payerPhone),
                "Status", obj("ID", b.status, "Name", b.status), "Service", obj("ID", b.service, "Name", service),
                "Payee", obj("ID", "company", "Name", state.companyName), "PayeePurse", state.qiwiPhone,
                "PayUrl", "http://127.0.0.1:" + getPort() + "/pay?bill=" + b.id, "Comment", b.comment);
    }

    private Map<String, Object> bills(DriverRec d, DateTime from, DateTime to) {
        List<Object> list = new ArrayList<Object>();
        for (BillRec b : state.bills.values())
            if (b.driverId == d.id && !b.date.isBefore(from) && !b.date.isAfter(to))
                list.add(billJson(b, d));
        Map<String, Object> m = success();
        m.put("Bills", list);
        return m;
    }

    private Map<String, Object> payments(DriverRec d, DateTime from, DateTime to, String type) {
        List<Object> list = new ArrayList<Object>();
        for (PaymentRec p : d.payments)
            if (!p.date.isBefore(from) && !p.date.isAfter(to) && (type == null || type.isEmpty() || type.equalsIgnoreCase(p.type)))
                list.add(obj("Date", p.date.toString(WEB_DATE),
                        "Type", obj("ID", p.type, "Name", "balancerefill".equals(p.type) ? "Refill" : "Charge-off"),
                        "Sum", p.sum, "Desc", p.desc, "BalanceBefore", p.balanceBefore, "Contractor", state.companyName,
                        "Comment", p.comment));
        Map<String, Object> m = success();
        m.put("Payments", list);
        return m;
    }

    private Map<String, Object> paymentSystems() {
        List<Object> list = new ArrayList<Object>();
        for (PaymentSystemRec p : state.paymentSystems)
            list.add(obj("PaymentSystem", obj("ID", p.id, "Name", p.name), "Employee", p.employee, "Enabled", p.enabled));
        Map<String, Object> m = success();
        m.put("PaymentSystems", list);
        return m;
    }

    private Map<String, Object> bill(DriverRec d, String sum, String service) {
        double amount;
        try {
            amount = Double.parseDouble(sum.replace(',', '.'));
        } catch (RuntimeException e) {
            return failure("Wrong sum " + sum, "wrongsum");
        }
        if (amount <= 0)
            return failure("Wrong sum " + sum, "wrongsum");
        boolean known = false;
        for (PaymentSystemRec p : state.paymentSystems)
            known |= p.enabled && p.id.equals(service);
        if (!known)
            return failure("Unknown payment system " + service, "wrongservice");
        BillRec b = state.newBill(d, amount, service, d.phone);
        Map<String, Object> m = success();
        List<Object> list = new ArrayList<Object>();
        list.add(billJson(b, d));
        m.put("Bills", list);
        return m;
    }

    private static String plate(String number) {
        return number == null ? "" : number.replaceAll("\\s", "").toUpperCase(Locale.US);
    }

    private Map<String, Object> recognize(DriverRec d, String carNumber, byte[] photo) {
        if (photo == null || photo.length == 0)
            return failure("No photo", "nophoto");
        String wanted = plate(carNumber);
        for (ShortCarInfo c : d.cars)
            if (plate(c.CarNumber).equals(wanted)) {
                Map<String, Object> m = success();
                m.put("CarNumber", c.CarNumber);
                return m;
            }
        return failure("The car " + carNumber + " is not registered for " + d.name, "carnotfound");
    }

    private Map<String, Object> addCarPhoto(DriverRec d, String carNumber, String photoType, byte[] photo) {
        if (photo == null || photo.length == 0)
            return failure("No photo", "nophoto");
        String car = null;
        for (ShortCarInfo c : d.cars)
            if (plate(c.CarNumber).equals(plate(carNumber)))
                car = c.CarNumber;
        if (car == null)
            return failure("The car " + carNumber + " is not registered for " + d.name, "carnotfound");
        int id = state.newPhotoId();
        state.photos.put(id, photo);
        d.photoIds.put(car + "/" + photoType, id);
        state.log("photo " + id + " (" + photoType + ") of car " + car + " from driver " + d.id);
        return success();
    }

    // ------------------------------------------------------------------ image, geocoder, pages

    private void image(HttpExchange exchange, Request r) throws IOException {
        byte[] photo = null;
        synchronized (state) {
            try {
                int driverId = Integer.parseInt(r.get("id"));
                int photoId = Integer.parseInt(r.get("photoid"));
                DriverRec d = state.drivers.get(driverId);
                if (d != null && d.photoIds.containsValue(photoId))
                    photo = state.photos.get(photoId);
            } catch (RuntimeException ignored) {
                // bad id: not found
            }
        }
        if (photo == null)
            reply(exchange, 404, "text/plain", "no such photo".getBytes(StandardCharsets.UTF_8));
        else
            reply(exchange, 200, "image/jpeg", photo);
    }

    private void geocode(HttpExchange exchange, Request r) throws IOException {
        String text = r.get("geocode");
        List<Object> members = new ArrayList<Object>();
        synchronized (state) {
            for (String place : state.search(text == null ? "" : text)) {
                LatLong p = state.places.get(place);
                members.add(obj("GeoObject", obj(
                        "metaDataProperty", obj("GeocoderMetaData", obj("text", place)),
                        "Point", obj("pos", p.Longitude + " " + p.Latitude))));
            }
        }
        json(exchange, obj("response", obj("GeoObjectCollection", obj("featureMember", members))));
    }

    private void registration(HttpExchange exchange, Request r, String path) throws IOException {
        if (path.endsWith("/finish")) {
            html(exchange, 200, "Registration", "<p>You may close this page.</p>");
            return;
        }
        String phone = r.get("phone");
        String name = r.get("name");
        String car = r.get("car");
        if (phone != null && name != null && car != null) {
            String error = null;
            int id = 0;
            synchronized (state) {
                if (!phone.matches("^[+][0-9]{6,15}$"))
                    error = "The phone must look like +79991234567.";
                else if (name.trim().isEmpty() || car.trim().isEmpty())
                    error = "Name and car number are needed.";
                else if (state.driverByPhone(phone) != null)
                    error = "A driver with this phone is already registered.";
                else
                    id = state.addDriver(phone, name.trim(), plate(car)).id;
            }
            if (error == null) {
                state.log("driver " + id + " registered on the web page: " + name + " " + phone);
                html(exchange, 200, "Registration", "<p>Driver " + escape(name) + " is registered with the phone "
                        + escape(phone) + ". Sign in in the app with this phone; the code comes by SMS.</p>"
                        + "<p><a href=\"/m/apps/registration/finish\">Done</a></p>");
                return;
            }
            html(exchange, 400, "Registration", "<p>" + escape(error) + "</p>" + registrationForm(phone, name, car));
            return;
        }
        html(exchange, 200, "Registration", "<p>Become a driver of " + escape(state.companyName) + ".</p>"
                + registrationForm("", "", ""));
    }

    private static String registrationForm(String phone, String name, String car) {
        return "<form method=\"get\" action=\"/m/apps/registration\">"
                + "<p>Phone <input name=\"phone\" value=\"" + escape(phone) + "\" placeholder=\"+79991234567\"></p>"
                + "<p>Name <input name=\"name\" value=\"" + escape(name) + "\"></p>"
                + "<p>Car number <input name=\"car\" value=\"" + escape(car) + "\"></p>"
                + "<p><input type=\"submit\" value=\"Register\"></p></form>";
    }

    private void help(HttpExchange exchange, String path) throws IOException {
        if (path.startsWith("/help/subscriptions"))
            html(exchange, 200, "Subscriptions", "<p>A subscription asks the dispatcher for orders that start near an address "
                    + "(within the radius you set) and, if you like, go to another address, at the times you choose and "
                    + "no cheaper than your minimum and per-kilometre cost. Matching orders are offered to you first.</p>"
                    + "<p><a href=\"/help\">Help</a></p>");
        else if (path.equals("/help") || path.equals("/help/"))
            html(exchange, 200, "Help", "<ul><li>Sign in with your phone: the dispatcher's server sends a code by SMS.</li>"
                    + "<li>Choose your car, then set your status: Free to get offers.</li>"
                    + "<li>Orders come as offers, from the exchange and from auctions.</li>"
                    + "<li><a href=\"/help/subscriptions\">Subscriptions</a></li></ul>");
        else
            html(exchange, 404, "Not found", "<p><a href=\"/help\">Help</a></p>");
    }

    /** The app store's page of the package ?id=, with the version it offers (what UpdateChecker reads). */
    private void storePage(HttpExchange exchange, Request r) throws IOException {
        String id = r.get("id");
        String version;
        synchronized (state) {
            version = id == null ? null : state.storeVersions.get(id);
        }
        if (version == null)
            html(exchange, 404, "Not found", "<p>No such app in the store.</p>");
        else
            html(exchange, 200, escape(id), "<p>Version: <span itemprop=\"softwareVersion\">" + escape(version) + "</span></p>");
    }

    private void payPage(HttpExchange exchange, Request r) throws IOException {
        BillRec b;
        synchronized (state) {
            b = null;
            try {
                b = state.bills.get(Integer.parseInt(r.get("bill")));
            } catch (RuntimeException ignored) {
                // no such bill
            }
        }
        if (b == null)
            html(exchange, 404, "Bill", "<p>No such bill.</p>");
        else
            html(exchange, 200, "Bill " + b.id, String.format(Locale.US, "<p>Sum %.2f, service %s, status %s.</p>"
                    + "<p>No payment service is reached from this machine: the bill stays unpaid.</p>", b.sum, escape(b.service), escape(b.status)));
    }
}
