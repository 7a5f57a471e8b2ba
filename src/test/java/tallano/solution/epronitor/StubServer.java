package tallano.solution.epronitor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jaredrummler.materialspinner.MaterialSpinner;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import tallano.solution.epronitor.util.SharedPreference;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: starts the server stand-in (stubs/server) once per test JVM on a free loopback
 * port and points the app's base address setting at it; waits for answers; stores a login.
 */
public final class StubServer {

    public static final String USER = "demo@epronitor.local";
    public static final String PASSWORD = "demo123";

    private StubServer() {
    }

    public static synchronized void start() throws Exception {
        if (System.getProperty("epronitor.server") != null) {
            return;
        }
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        final Process process = new ProcessBuilder("python3", "stubs/server/server.py", "--port", String.valueOf(port),
                "--outbox", "target/outbox").redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        String ready = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)).readLine();
        if (ready == null || !ready.startsWith("stub server on")) {
            throw new IllegalStateException("server stand-in did not start: " + ready);
        }
        System.setProperty("epronitor.server", "http://localhost:" + port + "/");
    }

    /** Runs the main looper and waits until the condition holds, or fails after 20 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(50);
        }
    }

    /** Logs in over HTTP as the app would and stores the session as LoginActivity does. */
    public static String storeLogin(android.content.Context context, String user, String password, String... devices) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("epronitor.server") + "api/login").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(new JSONObject().put("email", user).put("password", password).toString().getBytes(StandardCharsets.UTF_8));
        }
        String token;
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            token = new JSONObject(scanner.useDelimiter("\\A").next()).getJSONObject("payload").getString("token");
        }
        SharedPreference preference = new SharedPreference(context);
        preference.setIslogin(true);
        preference.setLOGIN_USER(user);
        preference.setPASSWORD(password);
        preference.setCOMPANY_TOKEN(token);
        preference.setCOMPANY_ID(user.equals(USER) ? "7" : "8");
        preference.setCOMPANY_NAME(user.equals(USER) ? "Demo Works Pvt Ltd" : "Second Textiles Ltd");
        for (String device : devices) {
            if (device.equals("energy")) {
                preference.setCOMPANY_DEVICE_ENERGY(device);
            } else if (device.equals("water")) {
                preference.setCOMPANY_DEVICE_WATER(device);
            } else {
                preference.setCOMPANY_DEVICE_PRODUCT(device);
            }
        }
        return token;
    }

    /** Draws the view into target/screens/NAME.png. */
    public static void picture(View view, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Logs the demo user in (production, energy, water) and shows HomeActivity once its first page has loaded. */
    public static ActivityController<HomeActivity> home() throws Exception {
        start();
        storeLogin(RuntimeEnvironment.getApplication(), USER, PASSWORD, "production", "energy", "water");
        final ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        waitFor(() -> ((RecyclerView) home.get().findViewById(R.id.recycler_view)).getAdapter() != null);
        return home;
    }

    /** Opens the drawer, taps its row unless its sub-list shows already, then the sub-list row with that title; returns the page shown. */
    public static Fragment openPage(HomeActivity home, int drawerRow, String title) {
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        String head = ((TextView) home.findViewById(R.id.txt_sub_drawer_head)).getText().toString();
        if (home.findViewById(R.id.ll_sub_items).getVisibility() != View.VISIBLE || !head.equalsIgnoreCase(texts(home.findViewById(drawerRow)).get(0))) {
            home.findViewById(drawerRow).performClick();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView rows = (RecyclerView) home.findViewById(R.id.recycle_list_sub_drawer);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (((TextView) rows.getChildAt(i)).getText().toString().equals(title)) {
                rows.getChildAt(i).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return home.getSupportFragmentManager().findFragmentById(R.id.frame_main);
    }

    /** Waits for the login screen on top of the page, as a 401 opens it; fails if another screen shows. */
    public static void waitForLogin(HomeActivity home) throws Exception {
        // The permission prompt HomeActivity starts at its start has no component: wait for the login screen on top.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null && shadowOf(home).peekNextStartedActivity().getComponent() != null);
        org.junit.Assert.assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** The texts of the visible TextViews under the view, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Taps the field, then in the list dialog it opens the row with that name and OK; returns the rows offered. */
    public static List<String> pickInDialog(View field, String name) {
        field.performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ListView list = dialog.getListView();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(list.getAdapter().getItem(i).toString());
        }
        list.performItemClick(null, rows.indexOf(name), rows.indexOf(name));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return rows;
    }

    /** Taps the spinner, then the row of its list with that name. */
    public static void pick(MaterialSpinner spinner, String name) {
        spinner.expand();
        ListView list = spinner.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().equals(name)) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(name + " is not in " + spinner.getItems());
    }
}
