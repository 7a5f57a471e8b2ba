package tallano.solution.epronitor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import tallano.solution.epronitor.servicecontroller.AppController;
import tallano.solution.epronitor.util.Common;
import tallano.solution.epronitor.util.SharedPreference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static tallano.solution.epronitor.StubServer.openPage;
import static tallano.solution.epronitor.StubServer.texts;
import static tallano.solution.epronitor.StubServer.waitFor;

/** Production > Stoppages, opened from the drawer against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class StoppagesTest {

    // The data file's stop events: minutes back from now of start and end, text colour, fill colour (none for black).
    private static final Object[] PRESS_M1_WEEK = {50, 38, "#D32F2F", "#FFEBEE", 200, 185, "#000000", null,
            1500, 1462, "#D32F2F", "#FFEBEE", 5000, 4905, "#000000", null};
    /**
     * The week's four events plus one from 20000 minutes back, about 13.9 days, drawn in blue,
     * which only the 30-day range covers.
     */
    private static final Object[] PRESS_M1_MONTH = {50, 38, "#D32F2F", "#FFEBEE", 200, 185, "#000000", null,
            1500, 1462, "#D32F2F", "#FFEBEE", 5000, 4905, "#000000", null, 20000, 19880, "#1976D2", "#E3F2FD"};
    /**
     * Both events start over 1440 minutes back, so neither falls in "Today".
     */
    private static final Object[] PACKER_P1_MONTH = {1450, 1445, "#000000", null, 1600, 1590, "#D32F2F", "#FFEBEE"};

    /** Whether the list shows exactly these events, with their times, duration and colours. */
    private static boolean shows(RecyclerView list, Object... events) throws Exception {
        // Four array slots per event, so the row count must be length / 4; an empty call means the
        // list must have no rows.
        if (list.getChildCount() != events.length / 4) {
            return false;
        }
        // Parses the shown times with the app's own stoppage pattern, so a change there is
        // followed here.
        SimpleDateFormat format = new SimpleDateFormat(Common.dateFormatStoppage);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Duration in minutes from the two offsets; for example, 50 and 38 give 12 minutes.
            int start = (Integer) events[4 * i], length = start - (Integer) events[4 * i + 1];
            TextView from = (TextView) row.findViewById(R.id.txtStartTime), to = (TextView) row.findViewById(R.id.txtEndTime);
            TextView difference = (TextView) row.findViewById(R.id.txtDifference);
            double back = (System.currentTimeMillis() - format.parse(from.getText().toString()).getTime()) / 60000.0;
            // The shown end minus start must equal the duration exactly; 12 minutes must be 720000
            // ms.
            long shownLength = format.parse(to.getText().toString()).getTime() - format.parse(from.getText().toString()).getTime();
            int colour = Color.parseColor((String) events[4 * i + 2]);
            Drawable fill = row.getBackground();
            // Example for the 5000/4905 event: 95 minutes must read "01:35:00". All three texts
            // must carry the text colour. A null fill means the row has no background; otherwise
            // the background must be a ColorDrawable of that colour.
            if (back < start || back > start + 1.5 || shownLength != length * 60000L
                    || !difference.getText().toString().equals(String.format("%02d:%02d:00", length / 60, length % 60))
                    || from.getCurrentTextColor() != colour || to.getCurrentTextColor() != colour || difference.getCurrentTextColor() != colour
                    || (events[4 * i + 3] == null ? fill != null
                    : !(fill instanceof ColorDrawable) || ((ColorDrawable) fill).getColor() != Color.parseColor((String) events[4 * i + 3]))) {
                return false;
            }
        }
        return true;
    }

    /** Taps "Select Date Range", the option with that name and OK. */
    private static void chooseRange(View page, String name) {
        // Clicks the option by its index; if the name is missing, indexOf gives -1 and the click
        // picks nothing.
        StubServer.pickInDialog(page.findViewById(R.id.txtSelectDateRange), name);
        assertEquals("Select Date Range", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void twoNodesOverTwoRanges() throws Exception {
        ActivityController<HomeActivity> home = StubServer.home();
        // Adds 1 when a request is queued and subtracts 1 when it finishes, so zero means every
        // request sent so far has been answered.
        final AtomicInteger pending = new AtomicInteger();
        AppController.getInstance().getRequestQueue().addRequestEventListener((request, event) ->
                pending.addAndGet(event == RequestQueue.RequestEvent.REQUEST_QUEUED ? 1 : event == RequestQueue.RequestEvent.REQUEST_FINISHED ? -1 : 0));
        // Opens the Production row's sub-list in the drawer and taps "Stoppages"; the returned
        // fragment's view is the page.
        final View page = openPage(home.get(), R.id.ll_production_text, "Stoppages").getView();
        final RecyclerView list = (RecyclerView) page.findViewById(R.id.recycle_view_stoppages);
        final TextView range = (TextView) page.findViewById(R.id.txtSelectDateRange);
        // The tree fills the spinners, the first range option is the default, and its events are asked for.
        waitFor(() -> pending.get() == 0 && range.getText().toString().equals("Today"));
        // The first seven visible texts: company name, today's date as dd-MM-yyyy, the four
        // spinner choices down to Press M1, then the range.
        assertEquals(Arrays.asList("Demo Works Pvt Ltd", "Dt: " + new SimpleDateFormat("dd-MM-yyyy").format(new java.util.Date()),
                "Factory 1", "Assembly Line A", "Press Station", "Press M1", "Today"), texts(page).subList(0, 7));

        chooseRange(page, "Last 7 Days");
        waitFor(() -> shows(list, PRESS_M1_WEEK));
        assertEquals("Last 7 Days", range.getText().toString());
        // Drawn into target/screens/stoppages_press_m1_week.png for a visual check.
        StubServer.picture(home.get().getWindow().getDecorView(), "stoppages_press_m1_week");
        chooseRange(page, "Last 30 Days");
        waitFor(() -> shows(list, PRESS_M1_MONTH));

        // Changing the second spinner refills the ones below it and reloads the list, still for
        // the last 30 days.
        StubServer.pick((MaterialSpinner) page.findViewById(R.id.spinner2), "Packing Line");
        waitFor(() -> shows(list, PACKER_P1_MONTH));
        StubServer.picture(home.get().getWindow().getDecorView(), "stoppages_packer_p1_month");
        // Packer P1's events all lie before today, so that answer has none and the rows go.
        chooseRange(page, "Today");
        // No events means the list must be empty.
        waitFor(() -> shows(list));
    }

    @Test
    public void withoutNetworkAToastAndA401LogsOut() throws Exception {
        ActivityController<HomeActivity> home = StubServer.home();
        // The network is kept so it can be restored for the second half of the test.
        ConnectivityManager connectivity = (ConnectivityManager) home.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, opening the page shows a toast instead of sending requests.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        openPage(home.get(), R.id.ll_production_text, "Stoppages");
        assertEquals("Check Your Internet Connection!!", ShadowToast.getTextOfLatestToast());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        SharedPreference preference = new SharedPreference(home.get());
        preference.setCOMPANY_TOKEN("expired");
        openPage(home.get(), R.id.ll_production_text, "Stoppages");
        // Fails if any screen other than the login screen is started on top of home.
        StubServer.waitForLogin(home.get());
        assertFalse(preference.getIsLogin());
    }

    @Test
    public void aChildlessEntryHidesTheSpinnerBelowAndShowsItsOwnStoppages() throws Exception {
        ActivityController<HomeActivity> home = StubServer.home();
        final View page = openPage(home.get(), R.id.ll_production_text, "Stoppages").getView();
        final RecyclerView list = (RecyclerView) page.findViewById(R.id.recycle_view_stoppages);
        final TextView range = (TextView) page.findViewById(R.id.txtSelectDateRange);
        // Waits for the tree and options to load, so the later picks find their rows.
        waitFor(() -> range.getText().toString().equals("Today"));
        chooseRange(page, "Last 30 Days");
        waitFor(() -> shows(list, PRESS_M1_MONTH));

        // Warehouse has no children and no events: spinner2 goes, and its empty list shows.
        StubServer.pick((MaterialSpinner) page.findViewById(R.id.spinner1), "Warehouse");
        // GONE, not just empty, so texts skips it when reading visible text.
        assertEquals(View.GONE, page.findViewById(R.id.spinner2).getVisibility());
        waitFor(() -> shows(list));

        // Moulding Hall's one child has two children: spinner3 shows it, and spinner4 offers them.
        StubServer.pick((MaterialSpinner) page.findViewById(R.id.spinner1), "Factory 2");
        StubServer.pick((MaterialSpinner) page.findViewById(R.id.spinner2), "Moulding Hall");
        // Slots 2 to 6 skip the company name and date: four spinner choices, then the range, which
        // still reads "Last 30 Days".
        assertEquals(Arrays.asList("Factory 2", "Moulding Hall", "Moulding Cell", "Injection M3", "Last 30 Days"), texts(page).subList(2, 7));
    }

    @Test
    public void optionsWithoutADateRangeLeaveTheRangeUnset() throws Exception {
        // Called directly because this test logs in a different user instead of using home().
        StubServer.start();
        // The second company has no production: its tree is not found and its options carry no date range.
        StubServer.storeLogin(RuntimeEnvironment.getApplication(), "meter@epronitor.local", "meter123", "production", "energy");
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // Waits until home has shown a SweetAlertDialog before the page is opened.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        // Registered before the page opens, so the count covers every request the page sends.
        final AtomicInteger pending = new AtomicInteger();
        AppController.getInstance().getRequestQueue().addRequestEventListener((request, event) ->
                pending.addAndGet(event == RequestQueue.RequestEvent.REQUEST_QUEUED ? 1 : event == RequestQueue.RequestEvent.REQUEST_FINISHED ? -1 : 0));
        final View page = openPage(home.get(), R.id.ll_production_text, "Stoppages").getView();
        waitFor(() -> pending.get() == 0);
        // No option carried a date range, so the field keeps its "Select Date Range" prompt.
        assertEquals("Select Date Range", ((TextView) page.findViewById(R.id.txtSelectDateRange)).getText().toString());
    }
}
