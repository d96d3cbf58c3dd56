package sedi.jobs;

import org.junit.Test;

import ru.sedi.driver.blackcab.R;
import sedi.AppTestBase;
import stubs.StandInServers;

import static org.junit.Assert.assertNotNull;

/** Connected after sign-in, the watchdog pings a quiet link and reconnects after the server goes away and comes back. */
public class ConnectTest extends AppTestBase {
    @Test
    public void watchdogPingsAndReconnects() throws Exception {
        signIn();
        assertNotNull(app.findViewById(R.id.connectionStateImage));
        waitFor("a ping on the quiet link", () -> server.pings() > 0);

        server.stop();
        waitFor("the app to see the server gone", () -> !app.isServerConnected());
        run(1000);
        server = StandInServers.restartDispatch();
        waitFor("the session back on the server", () -> app.isServerConnected() && server.isSignedIn(1));
    }
}
