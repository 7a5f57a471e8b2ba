/*
 * Robolectric test that stores a login with only the energy device type, opens the energy graphs
 * page through HomeActivity.FragementReplace, and checks the bar chart of each ViewPager tab
 * against data from StubServer. The chart helper reaches a tab's chart through the child fragment
 * manager of the page in frame_main. It returns null until that tab has a view, so each wait polls
 * until both the chart and its data exist.
 */
package tallano.solution.epronitor;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.github.mikephil.charting.charts.BarChart;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import tallano.solution.epronitor.fragment.TabFragment1;
import tallano.solution.epronitor.fragment.TabFragment2;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphsTest {

    /**
     * Runs once for the whole class, before any test builds an activity.
     */
    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    /**
     * Compares exact classes, so a subclass of the requested tab would not match. A null result
     * means the tab has no view yet.
     */
    private static BarChart chart(HomeActivity home, Class<? extends Fragment> tab) {
        Fragment graphs = home.getSupportFragmentManager().findFragmentById(R.id.frame_main);
        for (Fragment fragment : graphs.getChildFragmentManager().getFragments()) {
            if (fragment.getClass() == tab && fragment.getView() != null) {
                return (BarChart) fragment.getView().findViewById(R.id.chart);
            }
        }
        return null;
    }

    @Test
    public void energyGraphsChartOneNodePerTab() throws Exception {
        StubServer.storeLogin(RuntimeEnvironment.getApplication(), StubServer.USER, StubServer.PASSWORD, "energy");
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The two arguments are passed as they stand; the assertions below show which page they
        // open.
        home.FragementReplace("energy3", 2);

        // The first page is TabFragment2: the second energy node, Lighting DB (106).
        StubServer.waitFor(() -> chart(home, TabFragment2.class) != null && chart(home, TabFragment2.class).getData() != null);
        ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
        BarChart second = chart(home, TabFragment2.class);
        assertEquals("Node 106", second.getData().getDataSet().getLabel());
        // The x-axis formatter maps a bar index to its parameter name; here index 0 is Active
        // Energy.
        assertEquals("Active Energy", second.getXAxis().getValueFormatter().getFormattedValue(0, second.getXAxis()));
        // The left-axis formatter groups thousands and keeps one decimal, so 1234.56 becomes
        // 1,234.6.
        assertEquals("1,234.6", second.getAxisLeft().getValueFormatter().getFormattedValue(1234.56f, second.getAxisLeft()));

        // A swipe shows TabFragment1: the first energy node, Main Incomer (104), one bar per parameter.
        pager.setCurrentItem(1);
        // The tab at index 1 only gets a view once the pager has laid it out, hence the wait after
        // setCurrentItem.
        StubServer.waitFor(() -> chart(home, TabFragment1.class) != null && chart(home, TabFragment1.class).getData() != null);
        BarChart first = chart(home, TabFragment1.class);
        assertEquals("Node 104", first.getData().getDataSet().getLabel());
        // Five bars, one for each parameter StubServer sends for this node. Index 2 of them is
        // Voltage.
        assertEquals(5, first.getData().getDataSet().getEntries().size());
        assertEquals("Voltage", first.getXAxis().getValueFormatter().getFormattedValue(2, first.getXAxis()));
        // Runs a second of queued main-looper work before the picture is taken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        StubServer.picture(home.getWindow().getDecorView(), "EnergyGraphs");
    }
}
