package tallano.solution.epronitor;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;

import cn.pedant.SweetAlert.SweetAlertDialog;
import tallano.solution.epronitor.service.LoginTokenRefreshService;
import tallano.solution.epronitor.util.SharedPreference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 4: splash, login, logout, the 401 logout and the token refresh service. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Robolectric's application for this test; its shadow records the activities and services
     * started and stopped, which the assertions consume in order.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private SharedPreference preference;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // Granted before any activity is built, so the permission checks in the activities under
        // test see them granted.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Reads the same stored values that the app and StubServer.storeLogin write.
        preference = new SharedPreference(app);
    }

    /** Runs the main looper, its clock included, until the condition holds; fails after 20 s. */
    private void await(Callable<Boolean> condition) throws Exception {
        // The deadline is wall-clock time, while the looper's clock moves only through idleFor
        // below; 20 s of real time allows up to about 67 passes of 300 ms.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Each pass runs posted work and advances the looper clock by 250 ms, so delayed steps
            // like the splash wait fire. The 50 ms sleep lets network threads deliver answers back
            // to the main looper.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(50);
        }
    }

    private String nextScreen() throws Exception {
        // One-slot array so the lambda can keep the intent it polled; getNextStartedActivity
        // removes that intent, so successive calls return screens in the order they were started.
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0].getComponent().getClassName();
    }

    /** Waits for a message dialog (not the progress one) and returns it. */
    private SweetAlertDialog message() throws Exception {
        // The progress dialog shown during a request is a SweetAlertDialog too, so it is skipped
        // here; otherwise the wait would return before the answer's message replaced it.
        await(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getAlerType() != SweetAlertDialog.PROGRESS_TYPE);
        return (SweetAlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void splashOpensLoginOrRenewsAStoredLoginAndOpensHome() throws Exception {
        // uptimeMillis follows the looper clock that await advances, so the check below measures
        // simulated splash delay, not real time.
        long start = SystemClock.uptimeMillis();
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(LoginActivity.class.getName(), nextScreen());
        assertTrue(SystemClock.uptimeMillis() - start >= 2000);

        String old = StubServer.storeLogin(app, StubServer.USER, StubServer.PASSWORD);
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(HomeActivity.class.getName(), nextScreen());
        assertNotEquals(old, preference.getCOMPANY_TOKEN());
        assertEquals(64, preference.getCOMPANY_TOKEN().length());
    }

    @Test
    public void splashShowsAServerErrorForAnotherStatusAndNoInternetOffline() throws Exception {
        // Port 0 lets the system pick a free loopback port, read back below through getAddress.
        HttpServer firebase = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Answers only the status check path, with status "0", which the splash turns into the
        // "Any Server error" message asserted below.
        firebase.createContext("/firebase/epronitor.json", exchange -> {
            byte[] body = "{\"app\": {\"status\": \"0\"}}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        firebase.start();
        String base = System.getProperty("epronitor.server");
        System.setProperty("epronitor.server", "http://localhost:" + firebase.getAddress().getPort() + "/");
        try {
            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            SweetAlertDialog dialog = message();
            assertEquals("Any Server error", dialog.getContentText());
            // Confirming the message must finish the splash, as the next assertion checks.
            dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
            assertTrue(splash.isFinishing());
        } finally {
            System.setProperty("epronitor.server", base);
            firebase.stop(0);
        }

        // A null active network makes the device look offline for the third splash.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals("No Internet Connection!!", message().getContentText());
        // Five more seconds of looper time prove the offline splash never moves on to another
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** A token answer that is not a success and names no listed status still ends in a message. */
    @Test
    public void splashAndLoginShowAnErrorForARefusalWithoutAListedStatus() throws Exception {
        // One-slot array so the handler thread sees each answer the test swaps in. Paths under
        // /firebase get status "1", and every other path gets answer[0].
        String[] answer = {"{\"success\": 0}"};
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = (path.startsWith("/firebase") ? "{\"app\": {\"status\": \"1\"}}" : answer[0]).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        StubServer.storeLogin(app, StubServer.USER, StubServer.PASSWORD);
        // Kept to restore in finally; leaving the proxy in place would send later tests' requests
        // to this server.
        ProxySelector proxies = ProxySelector.getDefault();
        ProxySelector.setDefault(ProxySelector.of(server.getAddress())); // the app's fixed URLs reach this server
        try {
            Robolectric.buildActivity(SplashActivity.class).setup();
            SweetAlertDialog dialog = message();
            assertEquals("Any Server error", dialog.getContentText());
            dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();

            // The same refusal with status_code 409 must map to "Not Acceptable" instead of the
            // generic message.
            answer[0] = "{\"success\": 0, \"status_code\": 409}";
            Robolectric.buildActivity(SplashActivity.class).setup();
            dialog = message();
            assertEquals("Not Acceptable", dialog.getContentText());
            dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();

            // Back to a refusal with no status, this time through the login screen's own request.
            answer[0] = "{\"success\": 0}";
            Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            ((EditText) login.findViewById(R.id.edt_login_user)).setText(StubServer.USER);
            ((EditText) login.findViewById(R.id.edt_login_pwd)).setText(StubServer.PASSWORD);
            login.findViewById(R.id.txt_login_ok).performClick();
            assertEquals("Any Server error", message().getContentText());
            // A refused login must start no screen.
            assertNull(shadowOf(app).getNextStartedActivity());
        } finally {
            ProxySelector.setDefault(proxies);
            server.stop(0);
        }
    }

    @Test
    public void loginAsksForBothFieldsAndRefusesAWrongPassword() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText user = login.findViewById(R.id.edt_login_user);
        EditText password = login.findViewById(R.id.edt_login_pwd);
        login.findViewById(R.id.txt_login_ok).performClick();
        // getError returns a CharSequence; String.valueOf makes the comparison work and turns a
        // missing error into "null", which fails the check. The user field is checked first, so
        // only its error is expected here.
        assertEquals("Fill User", String.valueOf(user.getError()));
        user.setText(StubServer.USER);
        login.findViewById(R.id.txt_login_ok).performClick();
        assertEquals("Fill Password", String.valueOf(password.getError()));
        password.setText("wrong");
        login.findViewById(R.id.txt_login_ok).performClick();
        assertEquals("Invalid Credentials! Access Denied!", message().getContentText());
        // A refused login must leave the login flag unset.
        assertFalse(preference.getIsLogin());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void loginStoresTheSessionAndOpensHome() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_login_user)).setText(StubServer.USER);
        ((EditText) login.findViewById(R.id.edt_login_pwd)).setText(StubServer.PASSWORD);
        login.findViewById(R.id.txt_login_ok).performClick();
        assertEquals(HomeActivity.class.getName(), nextScreen());
        // The login screen finishes itself once home is started, so Back does not return to it.
        assertTrue(login.isFinishing());
        assertTrue(preference.getIsLogin());
        assertEquals(StubServer.USER, preference.getLOGIN_USER());
        assertEquals(StubServer.PASSWORD, preference.getPASSWORD());
        assertEquals(64, preference.getCOMPANY_TOKEN().length());
        assertEquals("7", preference.getCOMPANY_ID());
        assertEquals("Demo Works Pvt Ltd", preference.getCOMPANY_NAME());
        assertEquals("Plot 12, Industrial Area, Phase 2", preference.getCOMPANY_ADDRESS());
        assertEquals("2030-12-31", preference.getCOMPANY_AMC_EXPIRY_DATE());
        // The three device fields are joined with spaces, so one comparison covers all of them.
        assertEquals("energy water production", preference.getCOMPANY_DEVICE_ENERGY() + " "
                + preference.getCOMPANY_DEVICE_WATER() + " " + preference.getCOMPANY_DEVICE_PRODUCT());
    }

    /** The token service stopped, every stored value gone and the login screen on a cleared task. */
    private void assertLoggedOut() throws Exception {
        // Called right after the logout's intent, and nextScreen consumes it, so it must be the
        // first activity started since the last clear.
        assertEquals(LoginActivity.class.getName(), nextScreen());
        assertEquals(LoginTokenRefreshService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The whole "epronitor" preferences file must be empty, not just the login flag cleared.
        assertTrue(app.getSharedPreferences("epronitor", 0).getAll().isEmpty());
    }

    @Test
    public void logoutAndA401ClearTheSessionAndShowLogin() throws Exception {
        StubServer.storeLogin(app, StubServer.USER, StubServer.PASSWORD); // no device: no page and its requests
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Drops the intents HomeActivity started during setup, so the peek below sees the logout's
        // intent.
        shadowOf(app).clearNextStartedActivities();
        home.findViewById(R.id.ll_logout).performClick();
        // Gives the logout 300 ms of looper time to run its posted steps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Both flags must be set: the login screen opens on a fresh task with the old back stack
        // cleared.
        int cleared = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(cleared, shadowOf(app).peekNextStartedActivity().getFlags() & cleared);
        assertLoggedOut();

        // With the energy device stored, home loads a page whose request, sent with the token
        // "expired", gets the 401 answer.
        StubServer.storeLogin(app, StubServer.USER, StubServer.PASSWORD, "energy");
        preference.setCOMPANY_TOKEN("expired");
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertLoggedOut();
    }

    @Test
    public void tokenServiceRunsWithHomeAndRenewsTheToken() throws Exception {
        String old = StubServer.storeLogin(app, StubServer.USER, StubServer.PASSWORD);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // Home starts the token service on setup; the intent is kept to build the service by hand
        // below.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LoginTokenRefreshService.class.getName(), started.getComponent().getClassName());
        // Stopping home must also stop the service.
        home.pause().stop();
        assertEquals(LoginTokenRefreshService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // Robolectric does not run services from startService, so the service is driven directly
        // with the recorded intent, flags 0 and start id 1.
        ServiceController<LoginTokenRefreshService> service = Robolectric.buildService(LoginTokenRefreshService.class, started).create().startCommand(0, 1);
        // One second short of the interval no refresh has run yet, so the token is unchanged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LoginTokenRefreshService.REFRESH_INTERVAL - 1000));
        assertEquals(old, preference.getCOMPANY_TOKEN());
        // The last second reaches the interval. The refresh answer arrives on a network thread, so
        // the test waits for the stored token to change instead of asserting at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        StubServer.waitFor(() -> !old.equals(preference.getCOMPANY_TOKEN()));
        String renewed = preference.getCOMPANY_TOKEN();
        // A second full interval must renew again, which shows the refresh is rescheduled after
        // each run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LoginTokenRefreshService.REFRESH_INTERVAL));
        StubServer.waitFor(() -> !renewed.equals(preference.getCOMPANY_TOKEN()));

        // the stored password no longer accepted: the service stops and logs out
        preference.setPASSWORD("changed");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LoginTokenRefreshService.REFRESH_INTERVAL));
        StubServer.waitFor(() -> !preference.getIsLogin());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertEquals(LoginActivity.class.getName(), nextScreen());
        assertTrue(app.getSharedPreferences("epronitor", 0).getAll().isEmpty());
        service.destroy();
    }
}
