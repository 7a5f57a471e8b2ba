/*
 * Drives the report screens of HomeActivity under Robolectric against StubServer. Each test logs
 * in and opens a screen through open, fills the form with click, choose, fill and wheel, then
 * exports or e-mails and checks the saved file, the outbox file or the toasts. The home field is
 * shared by every helper and is set only by open or by the proxy test's loop, so one of them must
 * run first. Exports land in SAVED, which tearDown empties after each test so that saved(kind)
 * sees only the current test's files and export can demand exactly one.
 */
package tallano.solution.epronitor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jaredrummler.materialspinner.MaterialSpinner;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The energy, water and production report screens, opened from the drawer against the server
 * stand-in. The app saves exports under the fixed path /sdcard/epronitor/; Robolectric's external
 * storage is pointed at /sdcard, as on a device, so that the FileProvider covers that folder.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReportsTest {

    /**
     * Folder the app writes exports to; tearDown removes its files first, because File.delete on a
     * non-empty folder returns false without throwing.
     */
    private static final File SAVED = new File("/sdcard/epronitor");
    /**
     * Activity under test, rebuilt by open; null until then, so helpers that read it fail if
     * called earlier.
     */
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // Set before any activity is built, so the app's external storage resolves to /sdcard and
        // the exports land under SAVED.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/sdcard"));
    }

    @After
    public void tearDown() {
        // An empty prefix makes startsWith true for every name, so this removes every file whose
        // name contains "_Report_".
        for (File file : saved("")) {
            file.delete();
        }
        // Runs after the files are gone; if any file without "_Report_" remains, these deletes
        // fail quietly and the folder stays.
        SAVED.delete();
        SAVED.getParentFile().delete();
    }

    @Test
    public void energyExportsAndEmailsTheChosenReport() throws Exception {
        open(StubServer.USER, StubServer.PASSWORD, R.id.ll_energy_text, "production", "energy", "water");
        assertEquals("Include Balances", text(R.id.cbincludeBalances));
        assertTrue(((CheckBox) home.findViewById(R.id.cbincludeBalances)).isChecked());
        // Typing "Volt" is enough because choose ticks the first row left after the search filters
        // the list.
        click(R.id.txtSelectParameters);
        choose("Active Energy", "Volt");
        assertEquals(View.GONE, home.findViewById(R.id.rlSelectParameters).getVisibility());
        assertEquals("Active Energy, Voltage", text(R.id.msSelectParameters));
        // Reopening the dialog and confirming with nothing typed keeps both picks, as the column
        // header asserted later shows.
        click(R.id.msSelectParameters);
        picture(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "reports_multiselect");
        choose();
        // The balances box starts checked, so this click clears it; that is why the report must
        // have no Total row.
        click(R.id.cbincludeBalances);
        click(R.id.cbincludeAnalysis);
        click(R.id.txtincludeAnalysis);
        choose("Maximum");
        click(R.id.cbincludeCustomParameters);
        click(R.id.txtincludeCustomParameters);
        choose("Energy Cost");
        fill("Daily", "Yesterday", "Excel (xls)");
        picture(form(), "reports_energy_filled");

        // The viewer intent carries a file Uri and the Excel MIME type, checked before the file's
        // content.
        File file = export("Energy", "xls");
        Intent viewer = shadowOf(home).getNextStartedActivity();
        assertEquals(Uri.fromFile(file), viewer.getData());
        assertEquals("application/vnd.ms-excel", viewer.getType());
        String report = read(file);
        assertTrue(report, report.contains("Node\tDemo Works Pvt Ltd (7)"));
        // Excel exports are tab-separated with CRLF line ends; columns follow the picked
        // parameters plus the custom Energy Cost column.
        assertTrue(report, report.contains("Node\tDateTime\tActive Energy (kWh)\tVoltage (V)\tEnergy Cost (Rs 8/kWh)\r\n"));
        assertTrue(report, report.contains("\r\nMaximum\t\t"));
        // Only Maximum was picked under analysis, so no Minimum row appears.
        assertFalse(report, report.contains("Total") || report.contains("Minimum"));
        String mail = email("Energy");
        assertTrue(mail, mail.contains("Voltage (V)\tEnergy Cost (Rs 8/kWh)\r\n") && mail.contains("\r\nMaximum\t\t"));
        assertFalse(mail, mail.contains("Total"));
    }

    @Test
    public void waterExportsAndEmailsTheChosenNodeAsCsv() throws Exception {
        open(StubServer.USER, StubServer.PASSWORD, R.id.ll_water_text, "production", "energy", "water");
        MaterialSpinner spinner = home.findViewById(R.id.spinner1);
        // The first item is the placeholder row, followed by the nodes this user's water device
        // offers.
        assertEquals(Arrays.asList("- SELECT -", "Plant A Water", "Plant B Water"), spinner.getItems());
        StubServer.pick(spinner, "Plant A Water");
        click(R.id.txtSelectParameters);
        choose("Pressure");
        click(R.id.cbaddBorders);
        fill("Monthly", "Last Month", "CSV");
        String report = read(export("Water", "csv"));
        assertTrue(report, report.contains("Node,Plant A Water (201)"));
        // With borders ticked, a row of dashes sits right before the header; CSV uses commas where
        // xls uses tabs.
        assertTrue(report, report.contains("\r\n----,--------,--------------\r\nNode,DateTime,Pressure (bar)\r\n"));
        assertTrue(report, report.contains("\r\nTotal,,"));
        assertTrue(report, report.contains("\r\nRO Outlet,") && report.contains("\r\nBorewell Pump,"));
        assertTrue(email("Water").contains("Node,DateTime,Pressure (bar)"));
    }

    @Test
    public void productionSavesTheReportWhenNoViewerOpensItAndEmailsIt() throws Exception {
        open(StubServer.USER, StubServer.PASSWORD, R.id.ll_production_text, "production", "energy", "water");
        click(R.id.txtSelectParameters);
        choose("Speed", "Count");
        fill("Daily", "Today", "Excel (xls)");
        // With activity checks on, startActivity for an intent nothing resolves fails, so the
        // viewer cannot open and the app shows the toast asserted below, while the file is still
        // saved.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        String report = read(export("Production", "xls"));
        assertEquals("No Application available to view XLS", ShadowToast.getTextOfLatestToast());
        // The columns come out as Count then Speed although they were picked in the opposite
        // order.
        assertTrue(report, report.contains("Node\tDateTime\tCount (pcs)\tSpeed (pcs/min)\r\n"));
        assertTrue(email("Production").contains("Production Report"));
    }

    @Test
    public void exportAndEmailCheckTheFormInTheCodesOrder() throws Exception {
        // A user with only the energy device, as opposed to StubServer.USER.
        open("meter@epronitor.local", "meter123", R.id.ll_energy_text, "energy");
        // Export and e-mail check the same fields in the same order: parameters, duration, format,
        // date range; each click reports only the first one missing.
        click(R.id.txt_email);
        assertEquals("Please Select Parameters.", ShadowToast.getTextOfLatestToast());
        click(R.id.txtSelectParameters);
        choose("Power Factor");
        click(R.id.txt_export);
        assertEquals("Please Select Duration.", ShadowToast.getTextOfLatestToast());
        wheel(R.id.txtSelectDuration, "Daily");
        click(R.id.txt_export);
        assertEquals("Please Select Format.", ShadowToast.getTextOfLatestToast());
        wheel(R.id.txtSelectFormat, "CSV");
        click(R.id.txt_email);
        assertEquals("Please Select Date-Range.", ShadowToast.getTextOfLatestToast());
        // The date-range wheel offers rows that depend on the duration: Daily gives Today and
        // Yesterday.
        assertEquals(Arrays.asList("Today", "Yesterday"), wheel(R.id.txtSelectDateRange, "Yesterday"));
        // Changing the duration clears the chosen range back to its placeholder, so the next
        // export fails on the date range again.
        wheel(R.id.txtSelectDuration, "Monthly");
        assertEquals("- Select Date-Range -", text(R.id.txtSelectDateRange));
        click(R.id.txt_export);
        assertEquals("Please Select Date-Range.", ShadowToast.getTextOfLatestToast());
        // Monthly offers This Month and Last Month instead.
        assertEquals(Arrays.asList("This Month", "Last Month"), wheel(R.id.txtSelectDateRange, "Last Month"));
    }

    @Test
    public void analysisAndCustomParametersShowTheirListOrTheirNonePanel() throws Exception {
        open("meter@epronitor.local", "meter123", R.id.ll_energy_text, "energy");
        // This user has no custom parameters, so the "none" panel shows in place of the list.
        click(R.id.cbincludeCustomParameters);
        assertEquals(View.VISIBLE, home.findViewById(R.id.llnocustom).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.llcustom).getVisibility());
        // Analysis has entries for this user, so the list panel shows and its "none" panel is
        // hidden.
        click(R.id.cbincludeAnalysis);
        assertEquals(View.VISIBLE, home.findViewById(R.id.llanalysis).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.llnoanalysis).getVisibility());
        picture(form(), "reports_meter_none");
        click(R.id.txtincludeAnalysis);
        // Confirming with nothing ticked still leaves the analysis row visible.
        choose();
        assertEquals(View.VISIBLE, home.findViewById(R.id.rlincludeAnalysis).getVisibility());
        // Unchecking the box hides the whole analysis section again.
        click(R.id.cbincludeAnalysis);
        assertEquals(View.GONE, home.findViewById(R.id.llincludeAnalysis).getVisibility());
    }

    @Test
    public void energyReportsReachEachNodeOfTheTree() throws Exception {
        open(StubServer.USER, StubServer.PASSWORD, R.id.ll_energy_text, "production", "energy", "water");
        MaterialSpinner spinner3 = home.findViewById(R.id.spinner3);
        MaterialSpinner spinner4 = home.findViewById(R.id.spinner4);
        // Each pick loads the next level and makes the spinner below it visible, down to spinner4.
        StubServer.pick(home.findViewById(R.id.spinner1), "Plant B");
        StubServer.pick(home.findViewById(R.id.spinner2), "Boiler House");
        assertEquals(View.VISIBLE, spinner3.getVisibility());
        assertEquals(Arrays.asList("- SELECT -", "Feed Pump Meter", "Boiler Panel"), spinner3.getItems());
        StubServer.pick(spinner3, "Boiler Panel");
        assertEquals(View.VISIBLE, spinner4.getVisibility());
        StubServer.pick(spinner4, "Boiler 2");
        click(R.id.txtSelectParameters);
        choose("Active Energy");
        fill("Daily", "Yesterday", "CSV");
        String report = read(export("Energy", "csv"));
        // The report names the deepest node picked, with its id in brackets.
        assertTrue(report, report.contains("Node,Boiler 2 (114)"));
        // Picking on spinner3 again after spinner4 moves the report to that node, and the e-mail
        // uses it.
        StubServer.pick(spinner3, "Feed Pump Meter");
        String mail = email("Energy");
        assertTrue(mail, mail.contains("Node,Feed Pump Meter (111)"));
    }

    @Test
    public void waterExportsTheMachineChosenOnTheLowerSpinners() throws Exception {
        open(StubServer.USER, StubServer.PASSWORD, R.id.ll_water_text, "production", "energy", "water");
        MaterialSpinner spinner3 = home.findViewById(R.id.spinner3);
        MaterialSpinner spinner4 = home.findViewById(R.id.spinner4);
        StubServer.pick(home.findViewById(R.id.spinner1), "Plant A Water");
        StubServer.pick(home.findViewById(R.id.spinner2), "Treated Water");
        assertEquals(View.VISIBLE, spinner3.getVisibility());
        StubServer.pick(spinner3, "RO Plant");
        assertEquals(View.VISIBLE, spinner4.getVisibility());
        assertEquals(Arrays.asList("- SELECT -", "RO Outlet"), spinner4.getItems());
        StubServer.pick(spinner4, "RO Outlet");
        click(R.id.txtSelectParameters);
        choose("Flow Rate");
        fill("Daily", "Today", "CSV");
        String report = read(export("Water", "csv"));
        assertTrue(report, report.contains("Node,RO Outlet (206)"));
    }

    @Test
    public void productionExportsTheUnitChosenAtEachLevel() throws Exception {
        open(StubServer.USER, StubServer.PASSWORD, R.id.ll_production_text, "production", "energy", "water");
        click(R.id.txtSelectParameters);
        choose("Run Time");
        fill("Daily", "Today", "Excel (xls)");
        // Factory 2's first child, Tool Room, has no children; the later Moulding Hall has.
        StubServer.pick((MaterialSpinner) home.findViewById(R.id.spinner1), "Factory 2");
        MaterialSpinner spinner2 = home.findViewById(R.id.spinner2);
        assertEquals(Arrays.asList("- SELECT -", "Tool Room", "Moulding Hall"), spinner2.getItems());
        StubServer.pick(spinner2, "Tool Room");
        assertTrue(read(export("Production", "xls")).contains("Node\tTool Room (311)"));

        // The first file is deleted so the second export again finds exactly one Production file,
        // as export requires.
        saved("Production")[0].delete();
        StubServer.pick(spinner2, "Moulding Hall");
        // Moulding Hall has children, so spinner3 and spinner4 come into use, unlike after Tool
        // Room.
        StubServer.pick((MaterialSpinner) home.findViewById(R.id.spinner3), "Moulding Cell");
        StubServer.pick((MaterialSpinner) home.findViewById(R.id.spinner4), "Cooling Unit");
        String report = read(export("Production", "xls"));
        assertTrue(report, report.contains("Node\tCooling Unit (312)") && report.contains("\r\nChiller C1\t"));
    }

    @Test
    public void productionExportResumesOnceStorageIsGranted() throws Exception {
        open(StubServer.USER, StubServer.PASSWORD, R.id.ll_production_text, "production", "energy", "water");
        Application app = RuntimeEnvironment.getApplication();
        // The permission is revoked after open granted it, and the pending prompt is answered with
        // a denial.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        answerPrompt(PackageManager.PERMISSION_DENIED);
        click(R.id.txtSelectParameters);
        choose("Count");
        fill("Daily", "Today", "Excel (xls)");
        // With storage denied the export writes nothing.
        click(R.id.txt_export);
        assertEquals(0, saved("Production").length);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Granting and answering the new prompt resumes the export without a second click, so the
        // file appears on its own.
        answerPrompt(PackageManager.PERMISSION_GRANTED);
        StubServer.waitFor(() -> saved("Production").length > 0);
        assertTrue(read(saved("Production")[0]).contains("Node\tDateTime\tCount (pcs)\r\n"));
    }

    @Test
    public void parametersWithNoAnswerCloseTheProgressAndSaySo() throws Exception {
        // Kept so the finally block can put back direct connections for the other tests.
        ProxySelector direct = ProxySelector.getDefault();
        // The parameters requests alone meet a closed port, as when the connection drops.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Requests whose path holds /report/parameters/ are sent through an HTTP proxy on
                // localhost port 1, where the connection is refused; all other requests go direct.
                return Collections.singletonList(uri.getPath().contains("/report/parameters/")
                        ? new Proxy(Proxy.Type.HTTP, new InetSocketAddress("localhost", 1)) : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            StubServer.storeLogin(RuntimeEnvironment.getApplication(), StubServer.USER, StubServer.PASSWORD, "production", "energy", "water");
            // Each report screen is opened on a fresh activity, so each makes its own parameters
            // request.
            for (int drawerRow : new int[]{R.id.ll_energy_text, R.id.ll_water_text, R.id.ll_production_text}) {
                home = Robolectric.buildActivity(HomeActivity.class).setup().get();
                StubServer.openPage(home, drawerRow, "Reports");
                StubServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog && ShadowDialog.getLatestDialog().isShowing()
                        && "Any Server error".equals(((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText()));
                // No progress dialog may still be showing once the error appears.
                for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                    assertFalse(dialog.isShowing() && dialog instanceof SweetAlertDialog
                            && ((SweetAlertDialog) dialog).getAlerType() == SweetAlertDialog.PROGRESS_TYPE);
                }
                // Dismissing makes isShowing false, so the next screen's wait cannot pass on this
                // dialog and must see a new error dialog.
                ShadowDialog.getLatestDialog().dismiss();
            }
        } finally {
            // Restored even when an assertion fails, because ProxySelector's default is
            // process-wide.
            ProxySelector.setDefault(direct);
        }
    }

    /** Logs in, then opens the Reports entry of that drawer row's sub-list, as a user taps it. */
    private void open(String user, String password, int drawerRow, String... devices) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServer.storeLogin(app, user, password, devices);
        // Granted up front so an export can write without raising a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        StubServer.openPage(home, drawerRow, "Reports");
        // The form counts as loaded once the borders checkbox exists and shows its label.
        StubServer.waitFor(() -> home.findViewById(R.id.cbaddBorders) != null && text(R.id.cbaddBorders).length() > 0);
    }

    /** Answers the permission prompt shown next with that result for each permission it asks. */
    private void answerPrompt(int result) throws Exception {
        // Robolectric records the permission request as an activity started for result; this takes
        // that intent.
        Intent prompt = shadowOf(home).getNextStartedActivityForResult().intent;
        String[] names = prompt.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // One result per requested permission, all the same: two names give two entries of the
        // chosen result.
        int[] results = new int[names.length];
        Arrays.fill(results, result);
        // Feeds the names and results back as the activity result, the way the system would answer
        // the prompt.
        shadowOf(home).receiveResult(prompt, Activity.RESULT_OK, new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        StubServer.waitFor(() -> true);
    }

    private void click(int id) throws Exception {
        home.findViewById(id).performClick();
        // The condition is already true, so the call matters only for what waitFor does besides
        // testing it.
        StubServer.waitFor(() -> true);
    }

    /** The whole form, past the screen's bottom. */
    private View form() {
        // Two levels under frame_main, taking the first child at each level.
        return ((ViewGroup) ((ViewGroup) home.findViewById(R.id.frame_main)).getChildAt(0)).getChildAt(0);
    }

    /** Draws the view with the check marks' animations ended. */
    private static void picture(View view, String name) throws Exception {
        // Ends drawable state animations so the check marks are drawn in their final state.
        view.jumpDrawablesToCurrentState();
        StubServer.picture(view, name);
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /**
     * In the open multi-select dialog, searches each name and ticks the one row found, then OK. A
     * progress dialog that an earlier page's late answer opens may stand above it.
     */
    private void choose(String... names) throws Exception {
        // Takes the latest AlertDialog rather than the latest Dialog, so a progress dialog above
        // it is skipped.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View content = dialog.getWindow().getDecorView();
        EditText search = find(content, EditText.class);
        ListView list = find(content, ListView.class);
        for (String name : names) {
            // The search text filters the list and row 0 is clicked, so each name must leave the
            // wanted row first; with no names only OK is pressed.
            search.setText(name);
            list.performItemClick(null, 0, 0);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StubServer.waitFor(() -> true);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first search returning the first match in child order, or null when none exists.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Picks duration, date range and format on their wheels. */
    private void fill(String duration, String range, String format) throws Exception {
        wheel(R.id.txtSelectDuration, duration);
        wheel(R.id.txtSelectDateRange, range);
        wheel(R.id.txtSelectFormat, format);
    }

    /** Picks a row of a field's wheel dialog; returns the rows it offered. */
    private List<String> wheel(int field, String choice) throws Exception {
        // StubServer picks the row and returns every row the wheel offered.
        List<String> rows = StubServer.pickInDialog(home.findViewById(field), choice);
        StubServer.waitFor(() -> true);
        // Fails at once if the choice did not reach the field's text.
        assertEquals(choice, text(field));
        return rows;
    }

    /** Exports; returns the one file saved under /sdcard/epronitor/, named as the toast says. */
    private File export(String kind, String extension) throws Exception {
        click(R.id.txt_export);
        // Waits until a file of this kind appears, since saving follows the click asynchronously.
        StubServer.waitFor(() -> saved(kind).length > 0);
        File[] files = saved(kind);
        assertEquals(1, files.length);
        // The name must read kind, "_Report_", a date in the form four digits, dash, two digits,
        // dash, two digits, then the extension, as in Water_Report_ plus 2024-05-01 plus ".csv".
        assertTrue(files[0].getName(), files[0].getName().matches(kind + "_Report_\\d{4}-\\d\\d-\\d\\d\\." + extension));
        // The toast wording is the same for CSV exports.
        assertTrue(ShadowToast.showedToast("Excel file store in your sd card with name\n" + files[0].getName()));
        return files[0];
    }

    private static File[] saved(String kind) {
        // listFiles returns null when the folder does not exist, and that case becomes an empty
        // array.
        File[] files = SAVED.listFiles((dir, name) -> name.startsWith(kind) && name.contains("_Report_"));
        return files == null ? new File[0] : files;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** E-mails the report and returns the content the stand-in put in its outbox. */
    private String email(String kind) throws Exception {
        File outbox = new File("target/outbox");
        // The outbox is emptied first so that exactly one file is there once the e-mail is sent.
        File[] old = outbox.listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
        click(R.id.txt_email);
        // Waits for the success toast naming StubServer.USER, so this helper suits only tests
        // logged in as that user.
        StubServer.waitFor(() -> ("Report sent to " + StubServer.USER).equals(ShadowToast.getTextOfLatestToast()));
        File[] sent = outbox.listFiles();
        assertEquals(1, sent.length);
        // The sent file is matched by kind, not by its full name.
        assertTrue(sent[0].getName(), sent[0].getName().contains(kind + "_Report_"));
        return read(sent[0]);
    }
}
