/*
 * Robolectric tests of HomeActivity. They cover which page opens first for the stored device
 * types, and how the drawer's three category rows highlight and toggle sub-lists whose rows open
 * pages. They also cover the toast for a type the login lacks, the settings and about pages, and
 * Back closing the drawer before an exit dialog. Each test stores a login through StubServer and
 * then builds the activity. Because the tests advance the main looper explicitly, every check
 * first idles the looper or steps the drawer animation with frames, so posted work has run before
 * views are read.
 */
package tallano.solution.epronitor;

import android.Manifest;
import android.app.Application;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.pedant.SweetAlert.SweetAlertDialog;
import tallano.solution.epronitor.util.SharedPreference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 5: HomeActivity's first page, its drawer and sub-lists, settings, about and exit. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {

    /**
     * The application context, used to grant permissions and to read and write the stored login.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each one starts with StubServer started and both permissions
        // granted before any activity is built.
        StubServer.start();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Robolectric draws no frames: runs the drawer's slide as 400 ms of frames would. */
    private static void frames(DrawerLayout drawer) {
        // 25 steps of 16 ms add up to 400 ms. computeScroll after each step moves the drawer's
        // scroller, so the drawer settles fully open or closed.
        for (int i = 0; i < 25; i++) {
            idle(16);
            drawer.computeScroll();
        }
        // Runs anything the last step posted for the current time.
        idle(0);
    }

    private static HomeActivity home() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Lets work posted during setup run for 100 ms before the test reads views.
        idle(100);
        return home;
    }

    /** The page in frame_main and the toolbar's title. */
    private static String page(HomeActivity home) {
        // Idles first so a fragment replace posted by a click has run before frame_main is read.
        // The result is the page class's simple name, then the toolbar title.
        idle(100);
        return home.getSupportFragmentManager().findFragmentById(R.id.frame_main).getClass().getSimpleName()
                + ": " + home.getSupportActionBar().getTitle();
    }

    /** The sub-list's head and rows as shown, or "gone". */
    private static String subList(HomeActivity home) {
        // INVISIBLE and GONE both count as "gone"; only VISIBLE shows the head and rows.
        if (home.findViewById(R.id.ll_sub_items).getVisibility() != View.VISIBLE) {
            return "gone";
        }
        return ((TextView) home.findViewById(R.id.txt_sub_drawer_head)).getText() + " "
                + StubServer.texts(home.findViewById(R.id.recycle_list_sub_drawer));
    }

    /** Which of the three category rows are highlighted (black background, white text). */
    private static String highlighted(HomeActivity home) {
        StringBuilder names = new StringBuilder();
        // Each row lists the image container, the text container and the text view. A row counts
        // only when both containers are black and the text is white.
        int[][] rows = {{R.id.ll_energy_image, R.id.ll_energy_text, R.id.txt_energy},
                {R.id.ll_water_image, R.id.ll_water_text, R.id.txt_water},
                {R.id.ll_production_image, R.id.ll_production_text, R.id.txt_production}};
        for (int[] row : rows) {
            TextView text = home.findViewById(row[2]);
            // The casts expect ColorDrawable backgrounds; any other drawable type throws
            // ClassCastException.
            boolean dark = ((ColorDrawable) home.findViewById(row[0]).getBackground()).getColor() == Color.BLACK
                    && ((ColorDrawable) home.findViewById(row[1]).getBackground()).getColor() == Color.BLACK;
            if (dark && text.getCurrentTextColor() == Color.WHITE) {
                // Names are appended with no separator, so one highlighted row gives its name
                // alone and none gives "".
                names.append(text.getText());
            }
        }
        return names.toString();
    }

    @Test
    public void opensTheMonitoringPageOfTheFirstDeviceType() throws Exception {
        // With all three types stored, the production page opens first. The steps below blank
        // production, then energy, which shows the fallback order production, energy, water.
        StubServer.storeLogin(app, StubServer.USER, StubServer.PASSWORD, "energy", "water", "production");
        HomeActivity home = home();
        assertEquals("FragmentProductionNewOnlineMonitoring: Production Online Monitoring", page(home));
        assertEquals("Demo Works Pvt Ltd", ((TextView) home.findViewById(R.id.txt_head_drawer)).getText().toString());

        SharedPreference preference = new SharedPreference(app);
        // Each home() builds a new HomeActivity, which reads the stored entries again.
        preference.setCOMPANY_DEVICE_PRODUCT("");
        assertEquals("FragmentEnergyOnlineMonitoring: Energy Online Monitoring", page(home()));
        preference.setCOMPANY_DEVICE_ENERGY("");
        assertEquals("FragmentWaterOnlineMonitoring: Water Online Monitoring", page(home()));
    }

    @Test
    public void categoriesToggleTheirSubListsWhoseRowsOpenThePages() throws Exception {
        StubServer.storeLogin(app, StubServer.USER, StubServer.PASSWORD, "energy", "water", "production");
        HomeActivity home = home();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // Each entry holds the highlighted name, the expected sub-list text, and then the page
        // each sub-list row opens in order. category.length - 2 is therefore the number of rows.
        String[][] categories = {
                {"Energy", "ENERGY [Online Monitoring, Reports, Graphs]", "FragmentEnergyOnlineMonitoring: Energy Online Monitoring",
                        "FragmentEnergyReports: Energy Reports", "FragmentEnergyGraphs: Energy Graphs"},
                {"Water", "WATER [Online Monitoring, Reports]", "FragmentWaterOnlineMonitoring: Water Online Monitoring",
                        "FragmentWaterReports: Water Reports"},
                {"Production", "PRODUCTION [Online Monitoring, Reports, Stoppages]",
                        "FragmentProductionNewOnlineMonitoring: Production Online Monitoring",
                        "FragmentProductionReports: Production Reports", "FragmentProductionStoppages: Production Stoppages"}};
        // Taps alternate between a row's image container and its text container, so both halves of
        // a row are shown to respond.
        int[] taps = {R.id.ll_energy_image, R.id.ll_water_text, R.id.ll_production_image};
        for (int c = 0; c < categories.length; c++) {
            String[] category = categories[c];
            drawer.openDrawer(GravityCompat.START);
            frames(drawer);
            String before = subList(home);
            home.findViewById(taps[c]).performClick();
            assertEquals(category[0], highlighted(home));
            // For later categories the new list appears 450 ms after the tap (300 + 100 + 50). The
            // first category has no open list to close, so 50 ms is enough.
            if (c > 0) { // the open list flips out, and 100 ms later the new one flips in
                assertEquals(before, subList(home));
                idle(300);
                assertEquals("gone", subList(home));
                idle(100);
            }
            // The last 50 ms lets the newly opened list show before its text is read.
            idle(50);
            assertEquals(category[1], subList(home));
            if (c == 0) {
                assertTrue(drawer.isDrawerOpen(GravityCompat.START));
                StubServer.picture(home.getWindow().getDecorView(), "HomeDrawer");
            }
            RecyclerView list = home.findViewById(R.id.recycle_list_sub_drawer);
            // The drawer is reopened for each row because opening a page closes it, as the
            // assertFalse checks.
            for (int row = 0; row < category.length - 2; row++) {
                drawer.openDrawer(GravityCompat.START);
                frames(drawer);
                // Rows are reached by child index, which matches the adapter position only while
                // every row is on screen and unscrolled.
                list.getChildAt(row).performClick();
                assertEquals(category[row + 2], page(home));
                frames(drawer);
                assertFalse(category[row + 2], drawer.isDrawerOpen(GravityCompat.START));
            }
        }
        // a second tap on the open category closes its list and drops its highlight
        home.findViewById(R.id.ll_production_text).performClick();
        assertEquals("", highlighted(home));
        idle(300);
        assertEquals("gone", subList(home));
    }

    @Test
    public void aTypeTheLoginLacksOnlyShowsAToast() throws Exception {
        // This login stores only the energy type, so water and production must not open.
        StubServer.storeLogin(app, "meter@epronitor.local", "meter123", "energy");
        HomeActivity home = home();
        home.findViewById(R.id.ll_water_text).performClick();
        assertEquals("Water is not available for this User", ShadowToast.getTextOfLatestToast());
        home.findViewById(R.id.ll_production_image).performClick();
        assertEquals("Production is not available for this User", ShadowToast.getTextOfLatestToast());
        // After 500 ms, neither tap has opened a sub-list or replaced the energy page.
        idle(500);
        assertEquals("gone", subList(home));
        assertEquals("FragmentEnergyOnlineMonitoring: Energy Online Monitoring", page(home));
    }

    @Test
    public void settingsShowTheStoredAccountAndAboutTheApp() throws Exception {
        StubServer.storeLogin(app, StubServer.USER, StubServer.PASSWORD, "energy", "production");
        SharedPreference preference = new SharedPreference(app);
        // Written after storeLogin and before the activity is built, so the settings page reads
        // these values.
        preference.setCOMPANY_ADDRESS("Plot 12, Industrial Area, Phase 2");
        preference.setCOMPANY_AMC_EXPIRY_DATE("2030-12-31");
        HomeActivity home = home();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
        frames(drawer);
        home.findViewById(R.id.ll_settings).performClick();
        assertEquals("FragmentSettings: Settings", page(home));
        frames(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // Expected texts in the same order as ids. The devices line joins the stored types with ",
        // " in the order they were stored.
        String[] shown = {StubServer.USER, "Demo Works Pvt Ltd", "Plot 12, Industrial Area, Phase 2", "2030-12-31", "energy, production"};
        int[] ids = {R.id.txt_settings_user, R.id.txt_settings_company, R.id.txt_settings_address,
                R.id.txt_settings_expiry, R.id.txt_settings_devices};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(shown[i], ((TextView) home.findViewById(ids[i])).getText().toString());
        }
        StubServer.picture(home.getWindow().getDecorView(), "Settings");

        drawer.openDrawer(GravityCompat.START);
        frames(drawer);
        home.findViewById(R.id.ll_about).performClick();
        assertEquals("FragmentAbout: About", page(home));
        frames(drawer);
        assertEquals("Version 1.0", ((TextView) home.findViewById(R.id.txt_about_version)).getText().toString());
        StubServer.picture(home.getWindow().getDecorView(), "About");
    }

    @Test
    public void backClosesTheDrawerThenAsksBeforeExit() throws Exception {
        StubServer.storeLogin(app, StubServer.USER, StubServer.PASSWORD); // no device: no page
        HomeActivity home = home();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
        frames(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // With the drawer open, the first Back only closes it and shows no dialog.
        home.onBackPressed();
        frames(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertNull(ShadowDialog.getLatestDialog());

        home.onBackPressed();
        // The second Back shows the confirmation; the cast fails if the latest dialog is of any
        // other type.
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are You Sure? CANCEL EXIT", dialog.getContentText() + " " + dialog.getCancelText() + " " + dialog.getConfirmText());
        dialog.findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
        // Cancel keeps the activity running. The next Back opens a new dialog, which
        // getLatestDialog then returns.
        assertFalse(home.isFinishing());
        home.onBackPressed();
        ((SweetAlertDialog) ShadowDialog.getLatestDialog()).findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // Only the confirm button finishes the activity.
        assertTrue(home.isFinishing());
    }
}
