package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Starts the stand-ins for what the app reaches over the network and that cannot be had here: the
 * taxi company's dispatch server (DispatchServer, TCP 127.0.0.1:4020) and its web side
 * (WebStandIn, HTTP 127.0.0.1:8080: driver API, car photos, registration/help pages, geocoder),
 * both on one in-memory state (DispatchState).
 *
 * Run: main [tcpPort [httpPort]]; then type control lines on standard input ("help" lists them).
 * Tests: start(tcpPort, httpPort) (0 picks free ports: dispatch().getPort(), webPort()), dispatch() for
 * the control methods and lastCode(phone), stop().
 */
public class StandInServers {
    private static DispatchServer sDispatch;
    private static WebStandIn sWeb;

    public static synchronized DispatchServer start(int tcpPort, int httpPort) throws IOException {
        stop();
        DispatchState state = DispatchState.seed();
        sWeb = new WebStandIn(state, httpPort);
        try {
            sDispatch = new DispatchServer(state, tcpPort, "127.0.0.1:" + sWeb.getPort());
        } catch (IOException e) {
            stop();
            throw e;
        }
        return sDispatch;
    }

    public static synchronized void stop() {
        if (sWeb != null)
            sWeb.stop();
        if (sDispatch != null)
            sDispatch.stop();
        sWeb = null;
        sDispatch = null;
    }

    /** Starts the dispatch stand-in again after dispatch().stop(), on its port with its state: a server that went away and came back. */
    public static synchronized DispatchServer restartDispatch() throws IOException {
        sDispatch = new DispatchServer(sDispatch.state, sDispatch.getPort(), "127.0.0.1:" + sWeb.getPort());
        return sDispatch;
    }

    public static DispatchServer dispatch() {
        return sDispatch;
    }

    /** The web stand-in's port (the one given to start, or the one picked for 0). */
    public static int webPort() {
        return sWeb.getPort();
    }

    /** The code the stand-in SMS gateway last sent to the phone, or null. */
    public static String lastCode(String phone) {
        return sDispatch.lastCode(phone);
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        int tcpPort = args.length > 0 ? Integer.parseInt(args[0]) : 4020;
        int httpPort = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        DispatchServer dispatch = start(tcpPort, httpPort);
        System.out.println("Dispatch stand-in on 127.0.0.1:" + tcpPort + ", web stand-in on http://127.0.0.1:" + httpPort
                + "/  (type \"help\")");
        System.out.print(dispatch.describe());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty())
                continue;
            if (line.equals("quit") || line.equals("exit"))
                break;
            try {
                System.out.println(control(dispatch, line));
            } catch (RuntimeException e) {
                System.out.println("? " + e.getMessage() + "  (type \"help\")");
            }
        }
        if (line == null) // no console (started in the background): serve until the process is stopped
            Thread.currentThread().join();
        stop();
    }

    static final String HELP = "Control lines (arguments after the command word, separated by ';'):\n"
            + "  status\n"
            + "  driver PHONE; NAME; CAR[; CAR...]         add a driver\n"
            + "  order FROM; TO; COST                       create an order (prints its id)\n"
            + "  offer ORDER; DRIVER                        offer the order to the driver\n"
            + "  assign ORDER; DRIVER[; MESSAGE]            assign the order without asking\n"
            + "  cancel ORDER                               cancel the order\n"
            + "  near DRIVER                                the driver on the way is near the customer\n"
            + "  exchange ORDER[; MINPERCENT]               put the order on the exchange (green with a percent)\n"
            + "  arrival on|off                             drivers signing in must give arrival minutes\n"
            + "  auction ORDER; SECONDS[; up]               start an auction for the order\n"
            + "  endauction AUCTION                         end an auction now\n"
            + "  chat DRIVER; TEXT                          dispatcher's chat message\n"
            + "  inform DRIVER; HTML                        information message\n"
            + "  photo DRIVER[; MESSAGE]                    ask for photo control\n"
            + "  balance DRIVER; BALANCE[; CREDIT]          set the balance\n"
            + "  fine SUM                                   the fine for giving up an order (0: none)\n"
            + "  card pay|refuse                            customers pay by card or refuse\n"
            + "  tariff RULES; DESCRIPTION[; rent]          the taximeter tariff (Tariff2 rules; rent: the rent taximeter)\n"
            + "  code PHONE                                 the last SMS code sent to the phone\n"
            + "  password DRIVER; PASSWORD                  set the password of the login-and-password sign-in\n"
            + "  reject DEVICE[; off]                       refuse the device number at login (or accept it again)\n"
            + "  taximeter DRIVER; LOGIN; PASSWORD          external taximeter account (sent at sign-in)\n"
            + "  publish PACKAGE; VERSION                   the version the store page offers\n"
            + "  quit";

    /** Runs one control line; returns what to print. */
    public static String control(DispatchServer d, String line) {
        int space = line.indexOf(' ');
        String word = (space < 0 ? line : line.substring(0, space)).toLowerCase();
        String[] a = space < 0 ? new String[0] : line.substring(space + 1).split("\\s*;\\s*");
        for (int i = 0; i < a.length; i++)
            a[i] = a[i].trim();
        if (word.equals("help"))
            return HELP;
        if (word.equals("status"))
            return d.describe();
        if (word.equals("driver"))
            return "driver " + d.addDriver(a[0], a[1], java.util.Arrays.copyOfRange(a, 2, a.length));
        if (word.equals("order"))
            return "order " + d.createOrder(a[0], a[1], Double.parseDouble(a[2]));
        if (word.equals("offer"))
            return sent(d.offerOrder(num(a[0]), num(a[1])));
        if (word.equals("assign"))
            return sent(d.assignOrder(num(a[0]), num(a[1]), a.length > 2 ? a[2] : null));
        if (word.equals("near"))
            return sent(d.driverNearCustomer(num(a[0])));
        if (word.equals("cancel"))
            return sent(d.cancelOrder(num(a[0])));
        if (word.equals("exchange"))
            return sent(a.length > 1 ? d.putOnExchange(num(a[0]), num(a[1])) : d.putOnExchange(num(a[0])));
        if (word.equals("arrival")) {
            d.setArrivalTimeNeeded(a.length > 0 && a[0].equalsIgnoreCase("on"));
            return "done";
        }
        if (word.equals("auction"))
            return "auction " + d.startAuction(num(a[0]), num(a[1]), a.length > 2 && a[2].equalsIgnoreCase("up"));
        if (word.equals("endauction"))
            return "winner " + d.finishAuction(num(a[0]));
        if (word.equals("chat"))
            return sent(d.sendChatMessage(num(a[0]), a[1]));
        if (word.equals("inform"))
            return sent(d.informDriver(num(a[0]), a[1]));
        if (word.equals("photo"))
            return sent(d.requestPhotoControl(num(a[0]), a.length > 1 ? a[1] : "Please pass the photo control of your car"));
        if (word.equals("balance"))
            return sent(d.setBalance(num(a[0]), Double.parseDouble(a[1]), a.length > 2 ? Double.parseDouble(a[2]) : 0));
        if (word.equals("fine")) {
            d.setRefusalFine(Double.parseDouble(a[0]));
            return "done";
        }
        if (word.equals("card")) {
            d.setCardPaid(!a[0].equalsIgnoreCase("refuse"));
            return "done";
        }
        if (word.equals("tariff")) {
            d.setTariff(a[0], a.length > 2 && a[2].equalsIgnoreCase("rent"), a[1]);
            return "done";
        }
        if (word.equals("taximeter")) {
            d.setTaximeterAccount(num(a[0]), a[1], a[2]);
            return "done";
        }
        if (word.equals("publish")) {
            d.publishApp(a[0], a[1]);
            return "done";
        }
        if (word.equals("code"))
            return "code " + d.lastCode(a[0]);
        if (word.equals("password")) {
            d.setPassword(num(a[0]), a[1]);
            return "done";
        }
        if (word.equals("reject")) {
            d.rejectDevice(a[0], a.length < 2 || !a[1].equalsIgnoreCase("off"));
            return "done";
        }
        throw new IllegalArgumentException("unknown command " + word);
    }

    private static int num(String text) {
        return Integer.parseInt(text.trim());
    }

    private static String sent(int apps) {
        return apps == 0 ? "done (no signed-in app got it)" : "sent to " + apps + " app(s)";
    }
}
