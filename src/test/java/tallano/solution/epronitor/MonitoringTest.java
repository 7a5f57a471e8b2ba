/*
 * Robolectric tests of the live energy, water and production pages, opened from HomeActivity's
 * drawer through StubServer.openPage on a fixed 411 by 891 dp screen. Expected rows are computed,
 * not fixed: readings takes each value's base, step and unit, and the 10-second slot of the page's
 * "Last sync" time, and gives base + step × (slot mod 5). Tests poll with waitFor, and they wait
 * for a later slot when a refresh must show new values. They reach into the fragments' private
 * mTimer, mTimerTask and spin1 fields by reflection, and they treat a Timer as cancelled when
 * schedule throws IllegalStateException.
 */
package tallano.solution.epronitor;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jaredrummler.materialspinner.MaterialSpinner;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import tallano.solution.epronitor.util.Common;
import tallano.solution.epronitor.util.SharedPreference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static tallano.solution.epronitor.StubServer.openPage;
import static tallano.solution.epronitor.StubServer.pick;
import static tallano.solution.epronitor.StubServer.texts;
import static tallano.solution.epronitor.StubServer.waitFor;

/** The live energy, water and production pages, opened from the drawer against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class MonitoringTest {

    /** The stand-in's 10 s slot at the page's "Last sync" time. */
    private static long slot(View page) throws Exception {
        // Empty text, before the first load, gives slot 0. Otherwise the first 11 characters are
        // skipped and the rest is parsed with the sync format. For example, a parsed time of
        // 123,456 ms gives slot 12.
        String sync = ((TextView) page.findViewById(R.id.txtSynchronizeTime)).getText().toString();
        return sync.isEmpty() ? 0 : new SimpleDateFormat(Common.dateFormatSync).parse(sync.substring(11)).getTime() / 10000;
    }

    /** The rows a page shows for readings given as name, base, step and unit, at its last sync. */
    private static List<String> readings(View page, boolean production, Object... readings) throws Exception {
        long slot = slot(page);
        List<String> rows = new ArrayList<>();
        // Readings come in groups of four (name, base, step, unit), so i advances by 4.
        for (int i = 0; i < readings.length; i += 4) {
            // BigDecimal keeps decimals exact. At slot mod 5 = 3, Power Factor is 0.95 + 0.01 × 3
            // = 0.98 with an empty unit, giving "0.98 ". At slot mod 5 = 0, Count 1200.0 strips to
            // 1.2E+3, and toPlainString prints it as "1200".
            String value = BigDecimal.valueOf((Double) readings[i + 1]).add(BigDecimal.valueOf((Double) readings[i + 2])
                    .multiply(BigDecimal.valueOf(slot % 5))).stripTrailingZeros().toPlainString() + " " + readings[i + 3];
            // A production reading takes three texts: the name, the value and the slot's start
            // time in server format. Other readings take two: the name with a colon, and the
            // value.
            rows.addAll(production ? Arrays.asList((String) readings[i], value,
                    new SimpleDateFormat(Common.dateFormatServer).format(new Date(slot * 10000))) : Arrays.asList(readings[i] + ":", value));
        }
        return rows;
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField only looks at the runtime class, so the field must be declared there,
        // not inherited.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static void nextSlot(long slot) throws InterruptedException {
        // Polls the wall clock every 100 ms until it enters a later 10 s slot, which takes at most
        // about 10 s.
        while (System.currentTimeMillis() / 10000 <= slot) {
            Thread.sleep(100);
        }
    }

    private static void tap(RecyclerView list, String heading) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Taps every row whose texts contain the heading, not just the first one.
            if (texts(list.getChildAt(i)).contains(heading)) {
                list.getChildAt(i).performClick();
            }
        }
    }

    /**
     * Name, base, step and unit groups in the form readings expects. Power Factor has an empty
     * unit.
     */
    private static final Object[] MAIN_INCOMER = {"Active Energy", 15230.5, 2.5, "kWh", "Active Power", 182.4, 1.2, "kW",
            "Voltage", 231.2, 0.4, "V", "Current", 265.0, 1.5, "A", "Power Factor", 0.95, 0.01, ""};
    private static final Object[] LIGHTING_DB = {"Active Energy", 2310.0, 0.5, "kWh", "Active Power", 12.6, 0.3, "kW",
            "Voltage", 229.5, 0.5, "V"};
    private static final List<String> HEADINGS = Arrays.asList("Press Station", "Packing Line", "Moulding Cell", "Cooling Unit");
    private static final Object[] PRESS_M1 = {"Count", 1200.0, 12.0, "pcs", "Speed", 40.0, 2.0, "pcs/min", "Run Time", 385.0, 1.0, "min"};

    @Test
    public void energyShowsTheChosenLeaf() throws Exception {
        ActivityController<HomeActivity> home = StubServer.home();
        final View page = openPage(home.get(), R.id.ll_energy_text, "Online Monitoring").getView();
        final RecyclerView list = (RecyclerView) page.findViewById(R.id.recycle_view_online_energy_list);
        // The first load shows the first leaf of the tree.
        waitFor(() -> texts(list).equals(readings(page, false, MAIN_INCOMER)));
        // Texts 0 and 1 are the company name and today's date; the hierarchy path starts at index
        // 3.
        assertEquals(Arrays.asList("Demo Works Pvt Ltd", "Dt: " + new SimpleDateFormat("dd-MM-yyyy").format(new Date())),
                texts(page).subList(0, 2));
        assertEquals(Arrays.asList("Plant A", "Main Building", "Incomer Panel"), texts(page).subList(3, 6));
        StubServer.picture(home.get().getWindow().getDecorView(), "energy_main_incomer");

        pick((MaterialSpinner) page.findViewById(R.id.spinner2), "Utility Block");
        waitFor(() -> texts(list).equals(readings(page, false, LIGHTING_DB)));
        StubServer.picture(home.get().getWindow().getDecorView(), "energy_lighting_db");
    }

    @Test
    public void waterShowsTheChosenLeaf() throws Exception {
        ActivityController<HomeActivity> home = StubServer.home();
        final View page = openPage(home.get(), R.id.ll_water_text, "Online Monitoring").getView();
        final RecyclerView list = (RecyclerView) page.findViewById(R.id.recycle_view_online_energy_list);
        waitFor(() -> texts(list).equals(readings(page, false, "Flow Rate", 12.5, 0.3, "m3/h",
                "Total Volume", 5480.0, 2.0, "m3", "Pressure", 2.4, 0.1, "bar")));
        StubServer.picture(home.get().getWindow().getDecorView(), "water_borewell_pump");

        pick((MaterialSpinner) page.findViewById(R.id.spinner2), "Treated Water");
        waitFor(() -> texts(list).equals(readings(page, false, "Flow Rate", 6.2, 0.2, "m3/h", "Total Volume", 2130.0, 1.0, "m3")));
        assertEquals(Arrays.asList("Plant A Water", "Treated Water", "RO Plant"), texts(page).subList(3, 6));
        StubServer.picture(home.get().getWindow().getDecorView(), "water_ro_outlet");
    }

    @Test
    public void productionGroupsOpenAndClose() throws Exception {
        ActivityController<HomeActivity> home = StubServer.home();
        final View page = openPage(home.get(), R.id.ll_production_text, "Online Monitoring").getView();
        final RecyclerView list = (RecyclerView) page.findViewById(R.id.recycler_view);
        // Groups start closed, so only the four headings show.
        waitFor(() -> texts(list).equals(HEADINGS));
        StubServer.picture(home.get().getWindow().getDecorView(), "production_groups");

        tap(list, "Press Station");
        tap(list, "Packing Line");
        // An open group lists its heading, then three texts per reading, before the next heading.
        List<String> open = new ArrayList<>(Arrays.asList("Press Station"));
        open.addAll(readings(page, true, PRESS_M1));
        open.add("Packing Line");
        open.addAll(readings(page, true, "Count", 860.0, 9.0, "pcs", "Speed", 28.0, 1.0, "pcs/min"));
        open.addAll(Arrays.asList("Moulding Cell", "Cooling Unit"));
        waitFor(() -> texts(list).equals(open));
        StubServer.picture(home.get().getWindow().getDecorView(), "production_open");

        tap(list, "Packing Line");
        // Press Station with 3 readings × 3 texts makes 10 entries, plus the Packing Line heading
        // makes 11. subList(0, 11) therefore keeps everything up to the heading just closed.
        final List<String> closed = new ArrayList<>(open.subList(0, 11));
        closed.addAll(Arrays.asList("Moulding Cell", "Cooling Unit"));
        waitFor(() -> texts(list).equals(closed));
    }

    @Test
    public void refreshShowsNewValues() throws Exception {
        ActivityController<HomeActivity> home = StubServer.home();
        // Production: resuming restarts its timer, whose first run is immediate.
        final View production = home.get().getSupportFragmentManager().findFragmentById(R.id.frame_main).getView();
        final RecyclerView groups = (RecyclerView) production.findViewById(R.id.recycler_view);
        final RecyclerView.Adapter before = groups.getAdapter();
        // The slot shown before the pause. Waiting for a later slot before resuming makes the
        // reloaded time differ.
        final long first = slot(production);
        home.pause();
        nextSlot(first);
        home.resume();
        waitFor(() -> groups.getAdapter() != before && slot(production) > first && texts(groups).equals(HEADINGS));
        // The replaced adapter still held the four groups.
        assertEquals(HEADINGS.size(), before.getItemCount());
        tap(groups, "Press Station");
        // Texts 1 to 9 are the three readings of the opened group, just after its heading.
        waitFor(() -> texts(groups).subList(1, 10).equals(readings(production, true, PRESS_M1)));

        // Energy: each 50 s tick refreshes the same list in place; pausing stops the timer, resuming reloads.
        final android.support.v4.app.Fragment energy = openPage(home.get(), R.id.ll_energy_text, "Online Monitoring");
        final View page = energy.getView();
        final RecyclerView list = (RecyclerView) page.findViewById(R.id.recycle_view_online_energy_list);
        waitFor(() -> texts(list).equals(readings(page, false, MAIN_INCOMER)));
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> old = texts(list);
        final long shown = slot(page);
        // Moves to a later slot, then runs the task directly instead of waiting for the 50 s tick.
        nextSlot(shown);
        ((TimerTask) field(energy, "mTimerTask")).run();
        waitFor(() -> slot(page) > shown && texts(list).equals(readings(page, false, MAIN_INCOMER)));
        // The same adapter object shows the rows were updated in place. The changed texts show the
        // values moved with the slot.
        assertSame(adapter, list.getAdapter());
        assertNotEquals(old, texts(list));

        // Captured before the pause so the check can use the very Timer the pause should cancel.
        Timer timer = (Timer) field(energy, "mTimer");
        home.pause();
        try {
            // Scheduling on a cancelled Timer throws IllegalStateException, so reaching fail means
            // the timer was still alive.
            timer.schedule(new TimerTask() {
                public void run() {
                }
            }, 60000);
            fail("the timer still runs while paused");
        } catch (IllegalStateException stopped) {
            // cancelled on pause
        }
        home.resume();
        // Resuming installs a new Timer and a new adapter rather than reusing the old ones.
        waitFor(() -> field(energy, "mTimer") != timer && texts(list).equals(readings(page, false, MAIN_INCOMER)));
        assertNotSame(adapter, list.getAdapter());
    }

    @Test
    public void serverErrorShowsItsDialogAnd401LogsOut() throws Exception {
        StubServer.start();
        // The second company has no production: the server answers 404.
        StubServer.storeLogin(RuntimeEnvironment.getApplication(), "meter@epronitor.local", "meter123", "production", "energy");
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                && "Not Found".equals(((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText()));

        SharedPreference preference = new SharedPreference(home.get());
        // A token StubServer rejects. The energy page's request then ends in logout, so the login
        // flag reads false.
        preference.setCOMPANY_TOKEN("expired");
        openPage(home.get(), R.id.ll_energy_text, "Online Monitoring");
        StubServer.waitForLogin(home.get());
        assertFalse(preference.getIsLogin());
    }

    @Test
    public void waterLetsEveryLevelBeChosenAndHidesWhatAChildlessPlantLacks() throws Exception {
        ActivityController<HomeActivity> home = StubServer.home();
        final View page = openPage(home.get(), R.id.ll_water_text, "Online Monitoring").getView();
        final RecyclerView list = (RecyclerView) page.findViewById(R.id.recycle_view_online_energy_list);
        MaterialSpinner spinner2 = page.findViewById(R.id.spinner2);
        MaterialSpinner spinner3 = page.findViewById(R.id.spinner3);
        MaterialSpinner spinner4 = page.findViewById(R.id.spinner4);
        // Waits for the first load's sync time before any pick.
        waitFor(() -> slot(page) > 0);
        // Cooling Water: two third-level entries, a leaf and Cooling Tower with two fourth-level leaves.
        pick(spinner2, "Cooling Water");
        assertEquals(View.VISIBLE, spinner3.getVisibility());
        assertEquals(View.VISIBLE, spinner4.getVisibility());
        pick(spinner3, "Makeup Tank");
        waitFor(() -> texts(list).equals(readings(page, false, "Total Volume", 740.0, 1.0, "m3")));
        pick(spinner3, "Cooling Tower");
        assertEquals(View.VISIBLE, spinner4.getVisibility());
        pick(spinner4, "Tower Pump 2");
        waitFor(() -> texts(list).equals(readings(page, false, "Flow Rate", 8.4, 0.2, "m3/h")));
        // A second-level leaf.
        pick(spinner2, "Fire Tank");
        waitFor(() -> texts(list).equals(readings(page, false, "Total Volume", 300.0, 0.5, "m3")));
        // Plant B Water has no children: spinner2 hides its entries, which would lead nowhere.
        pick((MaterialSpinner) page.findViewById(R.id.spinner1), "Plant B Water");
        assertEquals(View.GONE, spinner2.getVisibility());
    }

    @Test
    public void waterCancelsTheTimerOfEachOverlappedLoad() throws Exception {
        ActivityController<HomeActivity> home = StubServer.home();
        final Fragment water = openPage(home.get(), R.id.ll_water_text, "Online Monitoring");
        waitFor(() -> field(water, "mTimer") != null);
        Set<Object> timers = new HashSet<>(Arrays.asList(field(water, "mTimer")));
        // Two picks in a row: both loads are in flight at once, and each answer starts a timer.
        pick((MaterialSpinner) water.getView().findViewById(R.id.spinner2), "Treated Water");
        pick((MaterialSpinner) water.getView().findViewById(R.id.spinner2), "Raw Water");
        // Runs the main looper one task at a time, so each answer's Timer is recorded before the
        // next answer replaces the field. The loop stops at three distinct timers (the first plus
        // one per pick), or after 20 s.
        for (long end = System.currentTimeMillis() + 20000; timers.size() < 3 && System.currentTimeMillis() < end; Thread.sleep(20)) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            timers.add(field(water, "mTimer"));
        }
        assertEquals(3, timers.size());
        // The rows of one answer show, not both answers' rows in one list.
        final RecyclerView list = (RecyclerView) water.getView().findViewById(R.id.recycle_view_online_energy_list);
        // Either answer's rows may win, but never a mix of both.
        waitFor(() -> texts(list).equals(readings(water.getView(), false, "Flow Rate", 12.5, 0.3, "m3/h",
                "Total Volume", 5480.0, 2.0, "m3", "Pressure", 2.4, 0.1, "bar"))
                || texts(list).equals(readings(water.getView(), false, "Flow Rate", 6.2, 0.2, "m3/h", "Total Volume", 2130.0, 1.0, "m3")));
        home.pause();
        // Every timer seen, including the replaced ones, must be cancelled after the pause.
        for (Object timer : timers) {
            try {
                ((Timer) timer).schedule(new TimerTask() {
                    public void run() {
                    }
                }, 60000);
                fail("a timer still runs while paused");
            } catch (IllegalStateException stopped) {
                // cancelled
            }
        }
    }

    @Test
    public void productionRefreshKeepsOneTreeAndNamesFifthLevelGroups() throws Exception {
        ActivityController<HomeActivity> home = StubServer.home();
        // Chiller C1 sits at the fifth level: its group takes its parent's name, Cooling Unit.
        final android.support.v4.app.Fragment production = home.get().getSupportFragmentManager().findFragmentById(R.id.frame_main);
        final RecyclerView groups = (RecyclerView) production.getView().findViewById(R.id.recycler_view);
        waitFor(() -> texts(groups).equals(HEADINGS));
        final RecyclerView.Adapter first = groups.getAdapter();
        ((TimerTask) field(production, "mTimerTask")).run();
        waitFor(() -> groups.getAdapter() != first && texts(groups).equals(HEADINGS));
        // Three entries after a rerun show the list was rebuilt, not appended to.
        assertEquals(3, ((List<?>) field(production, "spin1")).size());
    }

    @Test
    public void energyReachesEachLeafOfTheTreeAndHidesAChildlessLevel() throws Exception {
        ActivityController<HomeActivity> home = StubServer.home();
        final View page = openPage(home.get(), R.id.ll_energy_text, "Online Monitoring").getView();
        final RecyclerView list = (RecyclerView) page.findViewById(R.id.recycle_view_online_energy_list);
        waitFor(() -> texts(list).equals(readings(page, false, MAIN_INCOMER)));
        MaterialSpinner spinner2 = (MaterialSpinner) page.findViewById(R.id.spinner2);
        MaterialSpinner spinner3 = (MaterialSpinner) page.findViewById(R.id.spinner3);
        MaterialSpinner spinner4 = (MaterialSpinner) page.findViewById(R.id.spinner4);
        pick((MaterialSpinner) page.findViewById(R.id.spinner1), "Plant B");
        waitFor(() -> texts(list).equals(readings(page, false, "Active Energy", 8421.0, 1.0, "kWh",
                "Active Power", 45.2, 0.8, "kW", "Current", 68.0, 0.5, "A")));

        // Two third-level entries: spinner3 offers them; a fourth level with two leaves: spinner4 offers them.
        pick(spinner2, "Boiler House");
        assertEquals(View.VISIBLE, spinner3.getVisibility());
        pick(spinner3, "Boiler Panel");
        // After the third-level pick, the fourth level shows its first leaf before any choice is
        // made.
        assertEquals(Arrays.asList("Plant B", "Boiler House", "Boiler Panel", "Boiler 1"), texts(page).subList(3, 7));
        pick(spinner4, "Boiler 2");
        waitFor(() -> texts(list).equals(readings(page, false, "Active Energy", 5870.0, 1.5, "kWh", "Voltage", 414.0, 1.0, "V")));
        pick(spinner3, "Feed Pump Meter");
        waitFor(() -> texts(list).equals(readings(page, false, "Active Power", 22.4, 0.4, "kW", "Current", 38.0, 0.5, "A")));
        pick(spinner2, "Office Meter");
        waitFor(() -> texts(list).equals(readings(page, false, "Active Energy", 1540.0, 0.5, "kWh")));

        // A first-level entry without children hides spinner2, whose items belong to Plant B.
        pick((MaterialSpinner) page.findViewById(R.id.spinner1), "Plant C");
        assertEquals(View.GONE, spinner2.getVisibility());
    }

    private static List<Thread> timersSince(List<Thread> before) {
        List<Thread> timers = new ArrayList<>();
        // java.util.Timer names its thread "Timer-" plus a number. Only live threads not present
        // in before are counted.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Timer-") && thread.isAlive() && !before.contains(thread)) {
                timers.add(thread);
            }
        }
        return timers;
    }

    @Test
    public void overlappingEnergyLoadsKeepOneTimerAndOneSetOfRows() throws Exception {
        ActivityController<HomeActivity> home = StubServer.home();
        final View page = openPage(home.get(), R.id.ll_energy_text, "Online Monitoring").getView();
        final RecyclerView list = (RecyclerView) page.findViewById(R.id.recycle_view_online_energy_list);
        waitFor(() -> texts(list).equals(readings(page, false, MAIN_INCOMER)));
        final List<Thread> before = timersSince(new ArrayList<>());

        // Resumed again while the first reload is on its way: both loads of the leaf succeed.
        home.pause().resume().pause().resume();
        final long end = System.currentTimeMillis() + 2000;
        // Used here only as a 2 s wait, while the overlapped loads finish.
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(readings(page, false, MAIN_INCOMER), texts(list));
        // Exactly one new timer thread survives both resumes.
        assertEquals(1, timersSince(before).size());
        home.pause();
        // After the pause, that timer's thread ends, leaving no new timer threads.
        waitFor(() -> timersSince(before).isEmpty());
    }
}
