/*
 * Builds an energy-report form: the user picks a node from a company tree through up to four
 * cascading spinners, then report parameters, duration, date range, format and optional extras,
 * and then downloads the report or has the server email it. Loading is a chain of three authorized
 * GET requests: tree, then parameters, then option and checkbox definitions. Each one is started
 * from the previous success callback's finally block, all under one progress dialog. Choices sit
 * in fields that start as "NO" and are validated in onClick before either POST. The download
 * returns bytes to this fragment's own Volley callbacks, which save them under /sdcard/epronitor/
 * and open a viewer; a 401 anywhere logs the user out.
 */
package tallano.solution.epronitor.fragment;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import tallano.solution.epronitor.R;
import tallano.solution.epronitor.constructor.Options;
import tallano.solution.epronitor.constructor.Parameters;
import tallano.solution.epronitor.constructor.Primary;
import tallano.solution.epronitor.constructor.SelectOption;
import tallano.solution.epronitor.constructor.SpinnerModal;
import tallano.solution.epronitor.service.LoginTokenRefreshService;
import tallano.solution.epronitor.servicecontroller.AppController;
import tallano.solution.epronitor.util.AppUrl;
import tallano.solution.epronitor.util.Common;
import tallano.solution.epronitor.util.InputStreamVolleyRequest;
import tallano.solution.epronitor.util.SharedPreference;
import tallano.solution.epronitor.util.StringTokenizer;
import tallano.solution.epronitor.views.multispinner.KeyPairBoolData;
import tallano.solution.epronitor.views.multispinner.MultiSpinnerSearch;
import tallano.solution.epronitor.views.multispinner.SpinnerListener;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.wx.wheelview.widget.WheelViewDialog;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click listener for every tappable text view and its own Volley listener
 * pair for byte[] replies. The only request built with this as listener is the one in
 * apiCallForExportExcel, so onResponse(byte[]) and onErrorResponse(VolleyError) below serve the
 * download alone; the other requests use anonymous listeners.
 */
public class FragmentEnergyReports extends Fragment implements View.OnClickListener, Response.Listener<byte[]>, Response.ErrorListener {

    private View v;
    /**
     * All four start as the literal "NO", which onClick compares against to tell which choice is
     * still missing. strId is recomputed from the spinners on every export or email tap, while
     * strDuration, strDateRange and strFormat come from wheel picks. Picking a duration puts
     * strDateRange back to "NO" because the date-range list depends on it.
     */
    private String strId = "NO", strDuration = "NO", strDateRange = "NO", strFormat = "NO";
    /**
     * Holds the latest download request so onResponse(byte[]) can read the Content-Disposition
     * header from its responseHeaders; a second export tap replaces it, so the headers read are
     * those of the most recent request.
     */
    private InputStreamVolleyRequest request;
    /**
     * Byte count returned by the last read in the file copy loop of onResponse(byte[]); a value of
     * -1 ends that loop.
     */
    private int count;
    private MultiSpinnerSearch msSelectParameters, msincludeAnalysis, msincludeCustomParameters;
    /**
     * Item lists handed to the three multi-select spinners. Each KeyPairBoolData gets its list
     * position as id, and the export code uses getSelectedIds() as indexes into the matching
     * Parameters list, so both lists must keep the same order and length.
     */
    private ArrayList<KeyPairBoolData> listParameters, listincludeAnalysis, listincludeCustomParameters;
    /**
     * parametersArrayList is filled by apiCallForParameters, the other two from the subItems
     * section in apiGetOtherDetails. They stay null until those responses parse, which is why the
     * checkbox listeners and click handlers test for null before building or opening a picker.
     */
    private ArrayList<Parameters> parametersArrayList, includeAnalysisArrayList, includeCustomParametersArrayList;
    private RelativeLayout rlSelectParameters, rlincludeAnalysis, rlincludeCustomParameters;
    private TextView txtEmail, txtSelectDateRange, txtSelectDuration, txtSelectFormat, txtincludeAnalysis, txtincludeCustomParameters, txtExport, txtDate, txtCompanyName, txtSelectParameters;
    /**
     * Display names fed to spinner1 to spinner4. Position i in arraySpinN is the name of element i
     * in the SpinnerModal list behind that spinner (spin1, idSp2, idSp3, idSp4), which is how a
     * spinner's selected index is turned back into a node id on export.
     */
    private ArrayList<String> arraySpin1, arraySpin2, arraySpin3, arraySpin4;
    /**
     * spin1 is the root list of the parsed tree; spin2 to spin5 are scratch lists recreated per
     * node while parsing. idSp2, idSp3 and idSp4 point at the child lists currently listed by
     * spinner2, spinner3 and spinner4.
     */
    ArrayList<SpinnerModal> spin2, spin3, spin4, spin5, spin1, idSp2, idSp3, idSp4;
    /**
     * Labels for the three wheel dialogs. Entry j is the display name of option j, so a wheel
     * position maps straight back to getOptions().get(j).getValue() in onClick.
     */
    private String[] arrayListFormatSelect, arrayListDateRangeSelect, arrayListDurationSelect;
    /**
     * Recreated and registered in onResume, unregistered in onPause and again in onDestroy.
     */
    private BroadcastReceiver mReceiverSpinOpen;
    /**
     * Each optional section has an outer container, a part holding the multi-select and a part
     * shown when the server sent no items; the checkbox listeners switch among these three.
     */
    private LinearLayout llincludeAnalysis, llanalysis, llnoanalysis, llincludeCustomParameters, llcustom, llnocustom;
    private MaterialSpinner spinner1, spinner2, spinner3, spinner4;
    /**
     * Definitions of the four checkboxes from the primary section read in apiGetOtherDetails:
     * label text, initial checked state and the input_value posted when a box is ticked. They stay
     * null until that response parses.
     */
    Primary addBorders, includeBalances, includeAnalysis, includeCustomParameters;
    private CheckBox cbincludeCustomParameters, cbincludeAnalysis, cbincludeBalances, cbaddBorders;
    /**
     * durations and format come from the selectOptions section. dateRange is the entry of
     * dateRanges whose key equals the picked duration value; SetDateRange sets it and the
     * date-range wheel reads it.
     */
    private SelectOption format, durations, dateRange;
    private SharedPreference mSharedPreference;
    private ArrayList<Options> optionsArrayList;
    private ArrayList<Primary> primaryArrayList;
    /**
     * dateRanges holds one SelectOption per entry of the dateRange section, keyed by that entry's
     * name in the response.
     */
    private ArrayList<SelectOption> selectOptions, dateRanges;

    /**
     * The framework re-creates fragments through a public no-argument constructor, so nothing is
     * passed in here; all state is set up in onCreateView and the load requests.
     */
    public FragmentEnergyReports() {
        // Required empty public constructor

    }

    /**
     * Inflates the layout, looks up and wires every view, and starts the load chain. The two
     * checkbox listeners are attached before any data arrives, so SetCheckBoxes, which runs at the
     * end of loading, triggers them when it ticks a box.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.fragment_energy_reports1, container, false);

        // Source of the company name, company id and bearer token used in the header and in every
        // request below.
        mSharedPreference = new SharedPreference(getActivity());

        // The tree lists exist before apiGetSpinnerItems appends to spin1, and a new view starts
        // from an empty tree rather than adding the nodes a second time.
        spin1 = new ArrayList<>();
        spin2 = new ArrayList<>();
        spin3 = new ArrayList<>();
        spin4 = new ArrayList<>();
        spin5 = new ArrayList<>();

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        //Time
        Calendar c = Calendar.getInstance();
        System.out.println("Current time => " + c.getTime());
        // Two-digit day and month and a four-digit year joined by hyphens, shown after "Dt: " in
        // the header; the current time is also printed to standard output.
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        String formattedDate = df.format(c.getTime());
        txtDate = v.findViewById(R.id.txt_date);
        txtDate.setText("Dt: " + formattedDate);

        txtCompanyName = v.findViewById(R.id.txt_energy_online_name);
        txtCompanyName.setText(mSharedPreference.getCOMPANY_NAME());

        spinner1 = v.findViewById(R.id.spinner1);
        spinner2 = v.findViewById(R.id.spinner2);
        spinner3 = v.findViewById(R.id.spinner3);
        spinner4 = v.findViewById(R.id.spinner4);

        rlSelectParameters = v.findViewById(R.id.rlSelectParameters);

        txtSelectParameters = v.findViewById(R.id.txtSelectParameters);
        // The text views act as tap targets; onClick dispatches on their view ids.
        txtSelectParameters.setOnClickListener(this);

        //Include Analysis
        llincludeAnalysis = v.findViewById(R.id.llincludeAnalysis);
        llanalysis = v.findViewById(R.id.llanalysis);
        llnoanalysis = v.findViewById(R.id.llnoanalysis);

        rlincludeAnalysis = v.findViewById(R.id.rlincludeAnalysis);
        txtincludeAnalysis = v.findViewById(R.id.txtincludeAnalysis);
        txtincludeAnalysis.setOnClickListener(this);

        //Include Custom parameters
        llincludeCustomParameters = v.findViewById(R.id.llincludeCustomParameters);
        llcustom = v.findViewById(R.id.llcustom);
        llnocustom = v.findViewById(R.id.llnocustom);

        rlincludeCustomParameters = v.findViewById(R.id.rlincludeCustomParameters);
        txtincludeCustomParameters = v.findViewById(R.id.txtincludeCustomParameters);
        txtincludeCustomParameters.setOnClickListener(this);

        msSelectParameters = v.findViewById(R.id.msSelectParameters);
        msincludeAnalysis = v.findViewById(R.id.msincludeAnalysis);
        msincludeCustomParameters = v.findViewById(R.id.msincludeCustomParameters);

        txtSelectDuration = v.findViewById(R.id.txtSelectDuration);
        txtSelectDuration.setOnClickListener(this);

        txtSelectDateRange = v.findViewById(R.id.txtSelectDateRange);
        txtSelectDateRange.setOnClickListener(this);

        txtSelectFormat = v.findViewById(R.id.txtSelectFormat);
        txtSelectFormat.setOnClickListener(this);

        cbincludeCustomParameters = v.findViewById(R.id.cbincludeCustomParameters);
        cbincludeAnalysis = v.findViewById(R.id.cbincludeAnalysis);
        cbincludeBalances = v.findViewById(R.id.cbincludeBalances);
        cbaddBorders = v.findViewById(R.id.cbaddBorders);

        // Toggles the analysis section. Besides user taps it fires when SetCheckBoxes ticks the
        // box from the server's input_checked value, which is why SetCheckBoxes runs only after
        // includeAnalysisArrayList has been filled.
        cbincludeAnalysis.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    if (includeAnalysisArrayList != null && includeAnalysisArrayList.size() > 0) {

                        // Rebuilds the multi-select items with every entry unselected, so ticking
                        // the box again starts from an empty pick list.
                        setMultiSelectAnalysis();
                        llincludeAnalysis.setVisibility(View.VISIBLE);
                        llanalysis.setVisibility(View.VISIBLE);
                        llnoanalysis.setVisibility(View.GONE);

                        // The multi-select itself is shown once something is picked; otherwise the
                        // tappable placeholder row rlincludeAnalysis stands in for it, the same
                        // rule the SPIN_OPEN receiver applies.
                        if (msincludeAnalysis.getSelectedItems() != null && msincludeAnalysis.getSelectedItems().size() > 0) {
                            msincludeAnalysis.setVisibility(View.VISIBLE);
                            rlincludeAnalysis.setVisibility(View.GONE);
                        } else {
                            msincludeAnalysis.setVisibility(View.GONE);
                            rlincludeAnalysis.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Box ticked but the server sent no analysis items: the container shows
                        // the llnoanalysis part instead of a picker.
                        llincludeAnalysis.setVisibility(View.VISIBLE);
                        llanalysis.setVisibility(View.GONE);
                        llnoanalysis.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Unticking hides the whole section; earlier picks are not posted because both
                    // request builders send formulas[] = 0 while the box is off.
                    llincludeAnalysis.setVisibility(View.GONE);
                    llanalysis.setVisibility(View.GONE);
                    llnoanalysis.setVisibility(View.GONE);
                }
            }
        });

        // Same three-state handling as the analysis box: ticked with items shows the picker
        // rebuilt with nothing selected, ticked without items shows llnocustom, unticked hides
        // everything. While this box is off the request builders send customParameters[] = 0.
        cbincludeCustomParameters.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    if (includeCustomParametersArrayList != null && includeCustomParametersArrayList.size() > 0) {

                        setMultiSelectincludeCustomParameters();
                        llincludeCustomParameters.setVisibility(View.VISIBLE);
                        llcustom.setVisibility(View.VISIBLE);
                        llnocustom.setVisibility(View.GONE);

                        if (msincludeCustomParameters.getSelectedItems() != null && msincludeCustomParameters.getSelectedItems().size() > 0) {
                            msincludeCustomParameters.setVisibility(View.VISIBLE);
                            rlincludeCustomParameters.setVisibility(View.GONE);
                        } else {
                            msincludeCustomParameters.setVisibility(View.GONE);
                            rlincludeCustomParameters.setVisibility(View.VISIBLE);
                        }
                    } else {
                        llincludeCustomParameters.setVisibility(View.VISIBLE);
                        llcustom.setVisibility(View.GONE);
                        llnocustom.setVisibility(View.VISIBLE);
                    }
                } else {
                    llincludeCustomParameters.setVisibility(View.GONE);
                    llcustom.setVisibility(View.GONE);
                    llnocustom.setVisibility(View.GONE);
                }
            }
        });

        // Download and email buttons; both run the same node resolution and validation in onClick
        // before their requests.
        txtExport = v.findViewById(R.id.txt_export);
        txtExport.setOnClickListener(this);

        txtEmail = v.findViewById(R.id.txt_email);
        txtEmail.setOnClickListener(this);

        // Starts the load chain only with a connection present. Without it the lists and wheel
        // arrays stay null, so the wheel pickers do not open and the multi-select taps only show
        // the placeholder rows.
        if (Common.isNetworkConnected(getActivity())) {
            apiGetSpinnerItems();
        } else {
            Toast.makeText(getActivity(), "Check Your Internet Connection!!", Toast.LENGTH_SHORT).show();
        }


        return v;
    }

    /**
     * Third request of the load chain, started from apiCallForParameters' finally block. It reads
     * the four checkbox definitions (primary), the duration, format and per-duration date-range
     * options (selectOptions) and the analysis and custom-parameter items (subItems), then fills
     * the wheel arrays and checkbox state. Its finally block closes the progress dialog opened in
     * apiGetSpinnerItems.
     */
    private void apiGetOtherDetails() {

        primaryArrayList = new ArrayList<>();
        selectOptions = new ArrayList<>();

        // GET to AppUrl.OnlineWheelUrlGet with no body; the request is authenticated through the
        // Authorization header built below.
        JsonObjectRequest jsonObjReqTokenData = new JsonObjectRequest(Request.Method.GET, AppUrl.OnlineWheelUrlGet,
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.d("ResponseDataWheel>>", response.toString());
                try {
                    if (response != null) {

                        // A body with "success" is parsed only when that value is 1; a body
                        // without it but with "status_code" is treated as an error reply. In every
                        // case the finally block hides the dialog.
                        if (response.has("success")) {

                            // Parsing json
                            if (response.getInt("success") == 1) {

                                // getJSONObject throws JSONException when a key is missing or not
                                // an object, so a reply without parameters, primary, selectOptions
                                // or subItems jumps to the catch and everything after that point
                                // in this block is skipped.
                                JSONObject responseObj = response.getJSONObject("parameters");
                                if (responseObj != null) {

                                    JSONObject primaryJson = responseObj.getJSONObject("primary");
                                    Log.d("report primary>>", primaryJson.toString());

                                    //includeBalances
                                    //Json data
                                    JSONObject objincludeBalances = primaryJson.getJSONObject("includeBalances");
                                    // label and label_name are read with getString and no has()
                                    // check, so both must be present; an empty value only skips
                                    // the setter. The same holds for input_type and input_name in
                                    // the first app_api entry, while the other input_* keys are
                                    // optional.
                                    if (objincludeBalances != null) {

                                        includeBalances = new Primary();
                                        includeBalances.setKey("includeBalances");
                                        if (!objincludeBalances.getString("label").isEmpty())
                                            includeBalances.setLabel(objincludeBalances.getString("label"));
                                        if (!objincludeBalances.getString("label_name").isEmpty())
                                            includeBalances.setLabel_name(objincludeBalances.getString("label_name"));

                                        // Only element 0 of app_api is read; later elements are
                                        // ignored. An empty array leaves the Primary with its key
                                        // and labels but no input values.
                                        if (objincludeBalances.getJSONArray("app_api") != null && objincludeBalances.getJSONArray("app_api").length() > 0) {

                                            JSONObject inputJson = objincludeBalances.getJSONArray("app_api").getJSONObject(0);
                                            if (!inputJson.getString("input_type").isEmpty())
                                                includeBalances.setInput_type(inputJson.getString("input_type"));
                                            if (!inputJson.getString("input_name").isEmpty())
                                                includeBalances.setInput_name(inputJson.getString("input_name"));
                                            if (inputJson.has("indexNameForSelect") && !inputJson.getString("indexNameForSelect").isEmpty())
                                                includeBalances.setIndexNameForSelect(inputJson.getString("indexNameForSelect"));
                                            if (inputJson.has("input_required") && !inputJson.getString("input_required").isEmpty())
                                                includeBalances.setInput_required(inputJson.getString("input_required"));
                                            if (inputJson.has("input_extraAttributes") && !inputJson.getString("input_extraAttributes").isEmpty())
                                                includeBalances.setInput_extraAttributes(inputJson.getString("input_extraAttributes"));
                                            if (inputJson.has("input_value") && !inputJson.getString("input_value").isEmpty())
                                                includeBalances.setInput_value(inputJson.getString("input_value"));
                                            if (inputJson.has("input_checked") && !inputJson.getString("input_checked").isEmpty())
                                                includeBalances.setInput_checked(inputJson.getString("input_checked"));
                                            if (inputJson.has("input_labelContent") && !inputJson.getString("input_labelContent").isEmpty())
                                                includeBalances.setInput_labelContent(inputJson.getString("input_labelContent"));
                                            if (inputJson.has("onCheckContentIndex") && !inputJson.getString("onCheckContentIndex").isEmpty())
                                                includeBalances.setOnCheckContentIndex(inputJson.getString("onCheckContentIndex"));

                                        }
                                    }

                                    //addBorders
                                    //Json data
                                    JSONObject objaddBorders = primaryJson.getJSONObject("addBorders");
                                    // Parsed exactly like includeBalances. Its input_value is what
                                    // the export and email requests post as "addBorders" while
                                    // cbaddBorders is ticked.
                                    if (objaddBorders != null) {

                                        addBorders = new Primary();
                                        addBorders.setKey("addBorders");
                                        if (!objaddBorders.getString("label").isEmpty())
                                            addBorders.setLabel(objaddBorders.getString("label"));
                                        if (!objaddBorders.getString("label_name").isEmpty())
                                            addBorders.setLabel_name(objaddBorders.getString("label_name"));

                                        if (objaddBorders.getJSONArray("app_api") != null && objaddBorders.getJSONArray("app_api").length() > 0) {

                                            JSONObject inputJson = objaddBorders.getJSONArray("app_api").getJSONObject(0);
                                            if (!inputJson.getString("input_type").isEmpty())
                                                addBorders.setInput_type(inputJson.getString("input_type"));
                                            if (!inputJson.getString("input_name").isEmpty())
                                                addBorders.setInput_name(inputJson.getString("input_name"));
                                            if (inputJson.has("indexNameForSelect") && !inputJson.getString("indexNameForSelect").isEmpty())
                                                addBorders.setIndexNameForSelect(inputJson.getString("indexNameForSelect"));
                                            if (inputJson.has("input_required") && !inputJson.getString("input_required").isEmpty())
                                                addBorders.setInput_required(inputJson.getString("input_required"));
                                            if (inputJson.has("input_extraAttributes") && !inputJson.getString("input_extraAttributes").isEmpty())
                                                addBorders.setInput_extraAttributes(inputJson.getString("input_extraAttributes"));
                                            if (inputJson.has("input_value") && !inputJson.getString("input_value").isEmpty())
                                                addBorders.setInput_value(inputJson.getString("input_value"));
                                            if (inputJson.has("input_checked") && !inputJson.getString("input_checked").isEmpty())
                                                addBorders.setInput_checked(inputJson.getString("input_checked"));
                                            if (inputJson.has("input_labelContent") && !inputJson.getString("input_labelContent").isEmpty())
                                                addBorders.setInput_labelContent(inputJson.getString("input_labelContent"));
                                            if (inputJson.has("onCheckContentIndex") && !inputJson.getString("onCheckContentIndex").isEmpty())
                                                addBorders.setOnCheckContentIndex(inputJson.getString("onCheckContentIndex"));

                                        }
                                    }

                                    //includeAnalysis
                                    //Json data
                                    JSONObject objincludeAnalysis = primaryJson.getJSONObject("includeAnalysis");
                                    // Same parsing again. input_labelContent becomes the checkbox
                                    // text, input_checked equal to "checked" pre-ticks the box,
                                    // and input_value is posted as "includeAnalysis".
                                    if (objincludeAnalysis != null) {

                                        includeAnalysis = new Primary();
                                        includeAnalysis.setKey("includeAnalysis");
                                        if (!objincludeAnalysis.getString("label").isEmpty())
                                            includeAnalysis.setLabel(objincludeAnalysis.getString("label"));
                                        if (!objincludeAnalysis.getString("label_name").isEmpty())
                                            includeAnalysis.setLabel_name(objincludeAnalysis.getString("label_name"));

                                        if (objincludeAnalysis.getJSONArray("app_api") != null && objincludeAnalysis.getJSONArray("app_api").length() > 0) {

                                            JSONObject inputJson = objincludeAnalysis.getJSONArray("app_api").getJSONObject(0);
                                            if (!inputJson.getString("input_type").isEmpty())
                                                includeAnalysis.setInput_type(inputJson.getString("input_type"));
                                            if (!inputJson.getString("input_name").isEmpty())
                                                includeAnalysis.setInput_name(inputJson.getString("input_name"));
                                            if (inputJson.has("indexNameForSelect") && !inputJson.getString("indexNameForSelect").isEmpty())
                                                includeAnalysis.setIndexNameForSelect(inputJson.getString("indexNameForSelect"));
                                            if (inputJson.has("input_required") && !inputJson.getString("input_required").isEmpty())
                                                includeAnalysis.setInput_required(inputJson.getString("input_required"));
                                            if (inputJson.has("input_extraAttributes") && !inputJson.getString("input_extraAttributes").isEmpty())
                                                includeAnalysis.setInput_extraAttributes(inputJson.getString("input_extraAttributes"));
                                            if (inputJson.has("input_value") && !inputJson.getString("input_value").isEmpty())
                                                includeAnalysis.setInput_value(inputJson.getString("input_value"));
                                            if (inputJson.has("input_checked") && !inputJson.getString("input_checked").isEmpty())
                                                includeAnalysis.setInput_checked(inputJson.getString("input_checked"));
                                            if (inputJson.has("input_labelContent") && !inputJson.getString("input_labelContent").isEmpty())
                                                includeAnalysis.setInput_labelContent(inputJson.getString("input_labelContent"));
                                            if (inputJson.has("onCheckContentIndex") && !inputJson.getString("onCheckContentIndex").isEmpty())
                                                includeAnalysis.setOnCheckContentIndex(inputJson.getString("onCheckContentIndex"));

                                        }
                                    }

                                    //includeCustomParameters

                                    //Json data
                                    JSONObject objincludeCustomParameters = primaryJson.getJSONObject("includeCustomParameters");
                                    // Same parsing; this definition's input_value is posted under
                                    // the key "includeCustomPara" while cbincludeCustomParameters
                                    // is ticked.
                                    if (objincludeCustomParameters != null) {

                                        includeCustomParameters = new Primary();
                                        includeCustomParameters.setKey("includeCustomParameters");
                                        if (!objincludeCustomParameters.getString("label").isEmpty())
                                            includeCustomParameters.setLabel(objincludeCustomParameters.getString("label"));
                                        if (!objincludeCustomParameters.getString("label_name").isEmpty())
                                            includeCustomParameters.setLabel_name(objincludeCustomParameters.getString("label_name"));

                                        if (objincludeCustomParameters.getJSONArray("app_api") != null && objincludeCustomParameters.getJSONArray("app_api").length() > 0) {

                                            JSONObject inputJson = objincludeCustomParameters.getJSONArray("app_api").getJSONObject(0);
                                            if (!inputJson.getString("input_type").isEmpty())
                                                includeCustomParameters.setInput_type(inputJson.getString("input_type"));
                                            if (!inputJson.getString("input_name").isEmpty())
                                                includeCustomParameters.setInput_name(inputJson.getString("input_name"));
                                            if (inputJson.has("indexNameForSelect") && !inputJson.getString("indexNameForSelect").isEmpty())
                                                includeCustomParameters.setIndexNameForSelect(inputJson.getString("indexNameForSelect"));
                                            if (inputJson.has("input_required") && !inputJson.getString("input_required").isEmpty())
                                                includeCustomParameters.setInput_required(inputJson.getString("input_required"));
                                            if (inputJson.has("input_extraAttributes") && !inputJson.getString("input_extraAttributes").isEmpty())
                                                includeCustomParameters.setInput_extraAttributes(inputJson.getString("input_extraAttributes"));
                                            if (inputJson.has("input_value") && !inputJson.getString("input_value").isEmpty())
                                                includeCustomParameters.setInput_value(inputJson.getString("input_value"));
                                            if (inputJson.has("input_checked") && !inputJson.getString("input_checked").isEmpty())
                                                includeCustomParameters.setInput_checked(inputJson.getString("input_checked"));
                                            if (inputJson.has("input_labelContent") && !inputJson.getString("input_labelContent").isEmpty())
                                                includeCustomParameters.setInput_labelContent(inputJson.getString("input_labelContent"));
                                            if (inputJson.has("onCheckContentIndex") && !inputJson.getString("onCheckContentIndex").isEmpty())
                                                includeCustomParameters.setOnCheckContentIndex(inputJson.getString("onCheckContentIndex"));

                                        }
                                    }

                                    // Holds the three option groups. Each group is parsed only
                                    // when its key is present, so a missing duration or format
                                    // leaves the matching field as it was before this reply.
                                    JSONObject selectOptionsJson = responseObj.getJSONObject("selectOptions");
                                    Log.d("report select Option>>", selectOptionsJson.toString());


                                    if (selectOptionsJson.has("duration")) {
                                        if (selectOptionsJson.getJSONObject("duration") != null) {

                                            // A SelectOption with optional name and label and an
                                            // options object whose values become Options in key
                                            // order.
                                            JSONObject sectionJson = selectOptionsJson.getJSONObject("duration");
                                            durations = new SelectOption();
                                            durations.setKey("duration");

                                            if (sectionJson.has("name") && !sectionJson.getString("name").isEmpty())
                                                durations.setName(sectionJson.getString("name"));
                                            if (sectionJson.has("label") && !sectionJson.getString("label").isEmpty())
                                                durations.setLabel(sectionJson.getString("label"));

                                            if (sectionJson.has("options")) {
                                                if (sectionJson.getJSONObject("options") != null) {
                                                    JSONObject optionsJson = sectionJson.getJSONObject("options");
                                                    optionsArrayList = new ArrayList<>();
                                                    // Android's org.json keeps keys in the order they
                                                    // appear in the response, so the wheel lists options
                                                    // in the server's order.
                                                    Iterator<String> optionKeys = optionsJson.keys();

                                                    while (optionKeys.hasNext()) {
                                                        JSONObject optionJson = optionsJson.getJSONObject(optionKeys.next());

                                                        if (optionJson != null) {
                                                            Options options = new Options();
                                                            // display_name, value, selected and optgroup are
                                                            // each read with getString and no has() check, so an
                                                            // option missing any of them throws and aborts the
                                                            // rest of the parse.
                                                            if (!optionJson.getString("display_name").isEmpty())
                                                                options.setDisplay_name(optionJson.getString("display_name"));
                                                            if (!optionJson.getString("value").isEmpty())
                                                                options.setValue(optionJson.getString("value"));
                                                            if (!optionJson.getString("selected").isEmpty())
                                                                options.setSelected(optionJson.getString("selected"));
                                                            // optgroup is stored through getInt, which also
                                                            // accepts a numeric string such as "2"; a
                                                            // non-numeric value throws JSONException.
                                                            if (!optionJson.getString("optgroup").isEmpty())
                                                                options.setOptgroup(optionJson.getInt("optgroup"));

                                                            optionsArrayList.add(options);

                                                        }
                                                    }
                                                    Log.e("select2 size", " " + optionsArrayList.size());
                                                    // optionsArrayList is a shared field, but it is
                                                    // reassigned before each group, so durations and
                                                    // format end up holding separate lists.
                                                    durations.setOptions(optionsArrayList);
                                                }
                                            }

                                        }
                                    }

                                    if (selectOptionsJson.has("format")) {
                                        if (selectOptionsJson.getJSONObject("format") != null) {

                                            JSONObject sectionJson = selectOptionsJson.getJSONObject("format");
                                            format = new SelectOption();
                                            format.setKey("format");

                                            if (sectionJson.has("name") && !sectionJson.getString("name").isEmpty())
                                                format.setName(sectionJson.getString("name"));
                                            if (sectionJson.has("label") && !sectionJson.getString("label").isEmpty())
                                                format.setLabel(sectionJson.getString("label"));

                                            if (sectionJson.has("options")) {
                                                if (sectionJson.getJSONObject("options") != null) {
                                                    JSONObject optionsJson = sectionJson.getJSONObject("options");
                                                    optionsArrayList = new ArrayList<>();
                                                    Iterator<String> optionKeys = optionsJson.keys();

                                                    while (optionKeys.hasNext()) {
                                                        JSONObject optionJson = optionsJson.getJSONObject(optionKeys.next());

                                                        if (optionJson != null) {
                                                            Options options = new Options();
                                                            if (!optionJson.getString("display_name").isEmpty())
                                                                options.setDisplay_name(optionJson.getString("display_name"));
                                                            if (!optionJson.getString("value").isEmpty())
                                                                options.setValue(optionJson.getString("value"));
                                                            if (!optionJson.getString("selected").isEmpty())
                                                                options.setSelected(optionJson.getString("selected"));
                                                            if (!optionJson.getString("optgroup").isEmpty())
                                                                options.setOptgroup(optionJson.getInt("optgroup"));

                                                            optionsArrayList.add(options);

                                                        }
                                                    }
                                                    Log.e("select3 format size", " " + optionsArrayList.size());
                                                    format.setOptions(optionsArrayList);
                                                }
                                            }

                                        }
                                    }

                                    if (selectOptionsJson.has("dateRange")) {
                                        if (selectOptionsJson.getJSONObject("dateRange") != null) {

                                            // Unlike duration and format, this section is an
                                            // object of entries. Each entry's key becomes the
                                            // SelectOption key, and SetDateRange picks the entry
                                            // whose key equals the chosen duration's value: for a
                                            // duration value "x", the entry under "x" supplies the
                                            // date-range wheel.
                                            dateRanges = new ArrayList<>();
                                            JSONObject sectionJson = selectOptionsJson.getJSONObject("dateRange");
                                            Iterator<String> entryKeys = sectionJson.keys();

                                            while (entryKeys.hasNext()) {

                                                String entryKey = entryKeys.next();
                                                JSONObject entryJson = sectionJson.getJSONObject(entryKey);

                                                if (entryJson != null) {
                                                    SelectOption selectOption = new SelectOption();
                                                    selectOption.setKey(entryKey);
                                                    if (entryJson.has("name") && !entryJson.getString("name").isEmpty())
                                                        selectOption.setName(entryJson.getString("name"));
                                                    if (entryJson.has("label") && !entryJson.getString("label").isEmpty())
                                                        selectOption.setLabel(entryJson.getString("label"));

                                                    if (entryJson.has("options")) {
                                                        if (entryJson.getJSONObject("options") != null) {
                                                            JSONObject optionsJson = entryJson.getJSONObject("options");
                                                            // A new list per entry, so every date-range entry
                                                            // keeps its own options after the loop moves on.
                                                            optionsArrayList = new ArrayList<>();
                                                            Iterator<String> optionKeys = optionsJson.keys();

                                                            while (optionKeys.hasNext()) {
                                                                JSONObject optionJson = optionsJson.getJSONObject(optionKeys.next());

                                                                if (optionJson != null) {
                                                                    Options options = new Options();
                                                                    if (!optionJson.getString("display_name").isEmpty())
                                                                        options.setDisplay_name(optionJson.getString("display_name"));
                                                                    if (!optionJson.getString("value").isEmpty())
                                                                        options.setValue(optionJson.getString("value"));
                                                                    if (!optionJson.getString("selected").isEmpty())
                                                                        options.setSelected(optionJson.getString("selected"));
                                                                    if (!optionJson.getString("optgroup").isEmpty())
                                                                        options.setOptgroup(optionJson.getInt("optgroup"));

                                                                    optionsArrayList.add(options);

                                                                }
                                                            }
                                                            selectOption.setOptions(optionsArrayList);
                                                        }
                                                    }
                                                    // Entries are added even without an options object;
                                                    // SetDateRange then matches the key but leaves the
                                                    // wheel array unchanged.
                                                    dateRanges.add(selectOption);
                                                }
                                            }

                                            Log.e("select1 size", " " + dateRanges.size());
                                        }
                                    }


                                    // Items for the two optional multi-selects. Each entry
                                    // contributes one Parameters built from its first app_api
                                    // element.
                                    JSONObject subItemsJson = responseObj.getJSONObject("subItems");
                                    Log.d("report select Option>>", subItemsJson.toString());

                                    if (subItemsJson.has("includeAnalysis")) {
                                        if (subItemsJson.get("includeAnalysis") != null) {

                                            // The section is read only when it is a JSON object.
                                            // Any other value skips it and leaves
                                            // includeAnalysisArrayList as before, null on a first
                                            // load, so ticking the checkbox then shows the "no
                                            // analysis" part.
                                            if (subItemsJson.get("includeAnalysis") instanceof JSONObject) {

                                                includeAnalysisArrayList = new ArrayList<>();
                                                JSONObject sectionJson = subItemsJson.getJSONObject("includeAnalysis");
                                                Iterator<String> entryKeys = sectionJson.keys();

                                                while (entryKeys.hasNext()) {

                                                    String entryKey = entryKeys.next();
                                                    JSONObject entryJson = sectionJson.getJSONObject(entryKey);

                                                    if (entryJson != null) {

                                                        Parameters parameters = new Parameters();
                                                        // input_labelContent serves as name, short name and
                                                        // full name, and the integer input_value as both
                                                        // value and id. The multi-select shows the full name
                                                        // and the requests post the value as formulas[i].
                                                        parameters.setName(entryJson.getJSONArray("app_api").getJSONObject(0).getString("input_labelContent"));
                                                        parameters.setValue(entryJson.getJSONArray("app_api").getJSONObject(0).getInt("input_value"));
                                                        parameters.setId(entryJson.getJSONArray("app_api").getJSONObject(0).getInt("input_value"));
                                                        parameters.setShort_name(entryJson.getJSONArray("app_api").getJSONObject(0).getString("input_labelContent"));
                                                        parameters.setFull_name(entryJson.getJSONArray("app_api").getJSONObject(0).getString("input_labelContent"));

                                                        includeAnalysisArrayList.add(parameters);
                                                        Log.e("parameter size", " " + includeAnalysisArrayList.size());

                                                        // The multi-select is rebuilt after every added
                                                        // entry, so after the loop it holds the complete
                                                        // list.
                                                        if (includeAnalysisArrayList.size() > 0) {

                                                            setMultiSelectAnalysis();

                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    if (subItemsJson.has("includeCustomParameters")) {
                                        if (subItemsJson.get("includeCustomParameters") != null) {

                                            if (subItemsJson.get("includeCustomParameters") instanceof JSONObject) {

                                                includeCustomParametersArrayList = new ArrayList<>();
                                                JSONObject sectionJson = subItemsJson.getJSONObject("includeCustomParameters");
                                                Iterator<String> entryKeys = sectionJson.keys();

                                                while (entryKeys.hasNext()) {

                                                    String entryKey = entryKeys.next();
                                                    JSONObject entryJson = sectionJson.getJSONObject(entryKey);

                                                    if (entryJson != null) {

                                                        Parameters parameters = new Parameters();
                                                        parameters.setName(entryJson.getJSONArray("app_api").getJSONObject(0).getString("input_labelContent"));
                                                        parameters.setValue(entryJson.getJSONArray("app_api").getJSONObject(0).getInt("input_value"));
                                                        parameters.setId(entryJson.getJSONArray("app_api").getJSONObject(0).getInt("input_value"));
                                                        parameters.setShort_name(entryJson.getJSONArray("app_api").getJSONObject(0).getString("input_labelContent"));
                                                        parameters.setFull_name(entryJson.getJSONArray("app_api").getJSONObject(0).getString("input_labelContent"));

                                                        // Custom items are posted as customParameters[i]
                                                        // with their input_value, picked by list position as
                                                        // for the analysis items.
                                                        includeCustomParametersArrayList.add(parameters);
                                                        Log.e("parameter size", " " + includeCustomParametersArrayList.size());

                                                        if (includeCustomParametersArrayList.size() > 0) {

                                                            setMultiSelectincludeCustomParameters();

                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    // The wheel arrays are built only after every option group is
                                    // parsed; until then the duration and format pickers stay
                                    // closed because their arrays are null.
                                    SetDurations();
                                    SetFormat();
                                    // Runs last: ticking a box here fires its checkbox listener,
                                    // which needs includeAnalysisArrayList and
                                    // includeCustomParametersArrayList already filled to choose
                                    // between the picker and the "none" part.
                                    SetCheckBoxes();
                                }
                            }
                        } else if (response.has("status_code")) {

                            // A status_code inside a JSON body is an application-level failure
                            // delivered with a successful HTTP status; HTTP-level failures reach
                            // the error listener below instead.
                            int statusCode = response.getInt("status_code");
                            if (statusCode == 500) {
                                dialogFinish("Any Server error");
                            } else if (statusCode == 401) {
                                // 401 ends the session: the token refresh service is stopped and
                                // then logoutUser is called.
                                getActivity().stopService(new Intent(getActivity(), LoginTokenRefreshService.class));
                                mSharedPreference.logoutUser();
                            } else if (statusCode == 404) {
                                dialogFinish("Not Found");
                            } else if (statusCode == 406) {
                                dialogFinish("Not Acceptable");
                            }

                        }
                    }
                } catch (JSONException e) {
                    // A parse failure is only logged; the finally still hides the dialog, and
                    // fields filled before the failure keep their values.
                    e.printStackTrace();
                    Log.e("exception", " " + e.getMessage());
                } finally {
                    // End of the load chain on success: this hides the dialog opened in
                    // apiGetSpinnerItems.
                    Common.PDialogHide();
                }
            }

        }, new Response.ErrorListener() {

            // HTTP failures of this request. As the last link of the chain, it starts no further
            // request.
            @Override
            public void onErrorResponse(VolleyError error) {

                try {
                    VolleyLog.d("ResponseData>>", "Error: " + error.getMessage());
                    NetworkResponse response = error.networkResponse;

                    if (response != null) {

                        if (response.data != null) {
                            // Java matches case labels whatever their order, so 401 and 500 still
                            // reach their own branches although default is written before them;
                            // any other status, for example 403, shows "Not Acceptable".
                            switch (response.statusCode) {
                                case 404:
                                    Log.e("404", "404" + error);
                                    Common.PDialogHide();
                                    dialogFinish("Not Found");
                                    break;

                                default:
                                    Log.e("406", "Other " + error);
                                    Common.PDialogHide();
                                    dialogFinish("Not Acceptable");
                                    break;

                                case 401:
                                    Log.e("401", "401" + error);
                                    Common.PDialogHide();
                                    getActivity().stopService(new Intent(getActivity(), LoginTokenRefreshService.class));
                                    mSharedPreference.logoutUser();
                                    break;

                                case 500:
                                    Log.e("500", "500" + error);
                                    Common.PDialogHide();
                                    dialogFinish("Any Server error");
                                    break;
                            }
                        }

                    } else {
                        // A null networkResponse means no HTTP reply reached Volley, as with a
                        // timeout or a lost connection; it is reported as a server error.
                        Common.PDialogHide();
                        dialogFinish("Any Server error");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                // Every request here sends the stored company token as a Bearer Authorization
                // header, read from SharedPreference when Volley asks for the headers.
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", "Bearer " + mSharedPreference.getCOMPANY_TOKEN());

                return params;
            }

        };
        // 30-second timeout with Volley's default retry count and backoff multiplier.
        jsonObjReqTokenData.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued on the app-wide Volley queue that AppController holds, under this tag.
        AppController.getInstance().addToRequestQueue(jsonObjReqTokenData, "tag_get_token_data");
    }

    /**
     * Copies each duration option's display name into the wheel array at the same index: with
     * options A, B, C the wheel shows A, B, C and position 1 maps back to B's value in onClick.
     * When durations has no options list the array stays null and the duration picker does not
     * open.
     */
    private void SetDurations() {

        if (durations.getOptions() != null) {
            arrayListDurationSelect = new String[durations.getOptions().size()];

            for (int j = 0; j < durations.getOptions().size(); j++) {

                arrayListDurationSelect[j] = durations.getOptions().get(j).getDisplay_name();
            }
        }
    }

    /**
     * Same index-for-index copy for the format options, used by the format wheel in onClick.
     */
    private void SetFormat() {

        if (format.getOptions() != null) {
            arrayListFormatSelect = new String[format.getOptions().size()];

            for (int j = 0; j < format.getOptions().size(); j++) {

                arrayListFormatSelect[j] = format.getOptions().get(j).getDisplay_name();
            }
        }
    }

    /**
     * Wraps each parameter from apiCallForParameters in a KeyPairBoolData whose id is its list
     * position and whose label is the full name, all unselected, and hands them to
     * msSelectParameters. With no parameters the spinner gets no items.
     */
    private void setMultiSelect() {
        listParameters = new ArrayList<>();
        if (parametersArrayList != null && parametersArrayList.size() > 0) {
            for (int i = 0; i < parametersArrayList.size(); i++) {
                KeyPairBoolData h = new KeyPairBoolData();
                h.setId(i);
                h.setName(parametersArrayList.get(i).getFull_name());
                h.setSelected(false);
                listParameters.add(h);
            }
        }

        if (listParameters != null && listParameters.size() > 0) {
            // The selection callback is empty; whether the multi-select or its placeholder row is
            // visible is decided by the SPIN_OPEN receiver and by onClick.
            msSelectParameters.setItems(listParameters, -1, new SpinnerListener() {
                @Override
                public void onItemsSelected(List<KeyPairBoolData> items) {

                }
            });
        }
    }

    /**
     * Same wrapping for the analysis items. It runs during parsing and again on each tick of
     * cbincludeAnalysis, and every rebuild starts with nothing selected.
     */
    private void setMultiSelectAnalysis() {
        listincludeAnalysis = new ArrayList<>();
        if (includeAnalysisArrayList != null && includeAnalysisArrayList.size() > 0) {
            for (int i = 0; i < includeAnalysisArrayList.size(); i++) {
                KeyPairBoolData h = new KeyPairBoolData();
                h.setId(i);
                h.setName(includeAnalysisArrayList.get(i).getFull_name());
                h.setSelected(false);
                listincludeAnalysis.add(h);
            }
        }

        if (listincludeAnalysis != null && listincludeAnalysis.size() > 0) {
            msincludeAnalysis.setItems(listincludeAnalysis, -1, new SpinnerListener() {
                @Override
                public void onItemsSelected(List<KeyPairBoolData> items) {

                }
            });
        }
    }

    /**
     * Same wrapping for the custom-parameter items, rebuilt during parsing and on each tick of
     * cbincludeCustomParameters.
     */
    private void setMultiSelectincludeCustomParameters() {
        listincludeCustomParameters = new ArrayList<>();
        if (includeCustomParametersArrayList != null && includeCustomParametersArrayList.size() > 0) {
            for (int i = 0; i < includeCustomParametersArrayList.size(); i++) {
                KeyPairBoolData h = new KeyPairBoolData();
                h.setId(i);
                h.setName(includeCustomParametersArrayList.get(i).getFull_name());
                h.setSelected(false);
                listincludeCustomParameters.add(h);
            }
        }

        if (listincludeCustomParameters != null && listincludeCustomParameters.size() > 0) {
            msincludeCustomParameters.setItems(listincludeCustomParameters, -1, new SpinnerListener() {
                @Override
                public void onItemsSelected(List<KeyPairBoolData> items) {

                }
            });
        }
    }

    /**
     * Applies the four Primary definitions to their checkboxes: the text comes from
     * input_labelContent, and a box is ticked only when input_checked is exactly "checked". It
     * only ever ticks; a box whose definition is missing or not "checked" keeps the state the
     * layout gave it.
     */
    private void SetCheckBoxes() {

        //includeAnalysis
        if (includeAnalysis != null) {

            cbincludeAnalysis.setText(includeAnalysis.getInput_labelContent());
            if (includeAnalysis.getInput_checked() != null && includeAnalysis.getInput_checked().equals("checked"))
                cbincludeAnalysis.setChecked(true);
        }

        //includeCustomParameters
        if (includeCustomParameters != null) {

            cbincludeCustomParameters.setText(includeCustomParameters.getInput_labelContent());
            if (includeCustomParameters.getInput_checked() != null && includeCustomParameters.getInput_checked().equals("checked"))
                cbincludeCustomParameters.setChecked(true);
        }

        //addBorders
        if (addBorders != null) {

            cbaddBorders.setText(addBorders.getInput_labelContent());
            if (addBorders.getInput_checked() != null && addBorders.getInput_checked().equals("checked"))
                cbaddBorders.setChecked(true);
        }

        //includeBalances
        if (includeBalances != null) {

            cbincludeBalances.setText(includeBalances.getInput_labelContent());
            if (includeBalances.getInput_checked() != null && includeBalances.getInput_checked().equals("checked"))
                cbincludeBalances.setChecked(true);
        }
    }

    /**
     * Called after a duration is picked. It looks for the dateRanges entry whose key equals
     * strDuration, makes it the current dateRange, copies its option names into the date-range
     * wheel array and resets the date-range label. If no key matches, the previous array and
     * dateRange stay in place while strDateRange is already "NO".
     */
    private void SetDateRange() {

        if (dateRanges != null) {

            for (int i = 0; i < dateRanges.size(); i++) {

                SelectOption selectOption = dateRanges.get(i);
                // getKey() is compared with equals, so key and duration value must match exactly,
                // including case.
                if (selectOption.getKey().equals(strDuration)) {

                    dateRange = selectOption;

                    if (selectOption.getOptions() != null) {
                        arrayListDateRangeSelect = new String[selectOption.getOptions().size()];

                        for (int j = 0; j < selectOption.getOptions().size(); j++) {

                            arrayListDateRangeSelect[j] = selectOption.getOptions().get(j).getDisplay_name();
                        }
                    }

                    //Set Default

                    txtSelectDateRange.setText("- Select Date-Range -");
                }

            }
        }
    }

    /**
     * Fills spinner1 from the parsed tree and wires the cascade: a choice at one level fills the
     * next spinner from the chosen node's child list and hides the levels below until they are
     * filled again. It is called from apiGetSpinnerItems after a complete parse and before the
     * parameters request starts.
     */
    private void dataLoad() {

        arraySpin1 = new ArrayList<>();
        arraySpin2 = new ArrayList<>();
        arraySpin3 = new ArrayList<>();
        arraySpin4 = new ArrayList<>();

        for (int i = 0; i < spin1.size(); i++) {
            arraySpin1.add(spin1.get(i).getName());
        }

        // Element 0 of spin1 is the "- SELECT -" placeholder added during parsing, and spin1 must
        // hold at least that element here, or get(0) throws into the caller's catch.
        if (spin1.get(0).getLstSpinnerModals() != null && spin1.get(0).getLstSpinnerModals().size() > 0) {

            for (int j = 0; j < spin1.get(0).getLstSpinnerModals().size(); j++) {

                arraySpin2.add(spin1.get(0).getLstSpinnerModals().get(j).getName());
            }
        }

        // spinner1 starts on its placeholder with every lower spinner hidden; the selection
        // listeners below reveal them.
        if (arraySpin1.size() > 0) {
            spinner1.setItems(arraySpin1);
            spinner2.setVisibility(View.GONE);
            spinner3.setVisibility(View.GONE);
            spinner4.setVisibility(View.GONE);
        }

        if (arraySpin2.size() > 0) {
            spinner2.setItems(arraySpin2);
            spinner2.setSelectedIndex(0);

            idSp2 = spin1.get(0).getLstSpinnerModals();

            if (idSp2.get(0).getLstSpinnerModals() != null && idSp2.get(0).getLstSpinnerModals().size() > 0) {

                arraySpin3 = new ArrayList<>();

                for (int j = 0; j < idSp2.get(0).getLstSpinnerModals().size(); j++) {

                    arraySpin3.add(idSp2.get(0).getLstSpinnerModals().get(j).getName());
                }

                Log.e("arraySpin3", " " + arraySpin3.size());
                if (arraySpin3.size() > 0) {
                    idSp3 = idSp2.get(0).getLstSpinnerModals();

                    Log.e("idSp3", " " + idSp3.size());
                    spinner3.setItems(arraySpin3);
                    spinner3.setSelectedIndex(0);

                    if (idSp3.get(0).getLstSpinnerModals() != null && idSp3.get(0).getLstSpinnerModals().size() > 0) {

                        idSp4 = idSp3.get(0).getLstSpinnerModals();
                        arraySpin4 = new ArrayList<>();

                        for (int k = 0; k < idSp3.get(0).getLstSpinnerModals().size(); k++) {

                            arraySpin4.add(idSp3.get(0).getLstSpinnerModals().get(k).getName());
                        }

                        Log.e("arraySpin4", " " + arraySpin4.size());

                        if (arraySpin4.size() > 0) {
                            idSp4 = idSp3.get(0).getLstSpinnerModals();

                            Log.e("idSp4", " " + idSp4.size());
                            if (arraySpin4.size() == 1) {
                                if (idSp4 != null) {
                                    if (idSp4.size() == 1) {

                                        spinner3.setVisibility(View.VISIBLE);

                                    }
                                }
                            }
                        }

                    } else {

                        if (arraySpin3.size() == 1) {
                            if (idSp3 != null) {
                                if (idSp3.size() == 1) {

                                }
                            }
                        }

                    }
                }
            }
        }

        // Level-1 choice: hides spinner2 to spinner4, lists the chosen node's children in spinner2
        // and preselects its index 0, that list's placeholder. Picking the spinner1 placeholder at
        // position 0 leaves arraySpin2 empty, so spinner2 stays hidden and export falls back to
        // the company id.
        spinner1.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {

                spinner2.setVisibility(View.GONE);
                spinner3.setVisibility(View.GONE);
                spinner4.setVisibility(View.GONE);
                arraySpin2 = new ArrayList<>();

                // A node without a child list keeps arraySpin2 empty and spinner2 hidden.
                if (spin1.get(position).getLstSpinnerModals() != null && spin1.get(position).getLstSpinnerModals().size() > 0) {

                    for (int j = 0; j < spin1.get(position).getLstSpinnerModals().size(); j++) {

                        arraySpin2.add(spin1.get(position).getLstSpinnerModals().get(j).getName());
                    }
                }

                if (arraySpin2.size() > 0) {
                    spinner2.setVisibility(View.VISIBLE);
                    spinner2.setItems(arraySpin2);
                    spinner2.setSelectedIndex(0);

                    // idSp2 must point at the same list whose names went into spinner2, so that a
                    // spinner2 index can be mapped back to a node on export.
                    idSp2 = spin1.get(position).getLstSpinnerModals();

                    if (idSp2.get(0).getLstSpinnerModals() != null && idSp2.get(0).getLstSpinnerModals().size() > 0) {

                        arraySpin3 = new ArrayList<>();

                        for (int j = 0; j < idSp2.get(0).getLstSpinnerModals().size(); j++) {

                            arraySpin3.add(idSp2.get(0).getLstSpinnerModals().get(j).getName());
                        }

                        Log.e("arraySpin3", " " + arraySpin3.size());
                        if (arraySpin3.size() > 0) {
                            idSp3 = idSp2.get(0).getLstSpinnerModals();

                            spinner3.setItems(arraySpin3);
                            spinner3.setSelectedIndex(0);
                            Log.e("idSp3", " " + idSp3.size());

                            if (idSp3.get(0).getLstSpinnerModals() != null && idSp3.get(0).getLstSpinnerModals().size() > 0) {

                                idSp4 = idSp3.get(0).getLstSpinnerModals();
                                arraySpin4 = new ArrayList<>();

                                for (int k = 0; k < idSp3.get(0).getLstSpinnerModals().size(); k++) {

                                    arraySpin4.add(idSp3.get(0).getLstSpinnerModals().get(k).getName());
                                }

                                Log.e("arraySpin4", " " + arraySpin4.size());
                                if (arraySpin4.size() > 0) {
                                    idSp4 = idSp3.get(0).getLstSpinnerModals();

                                    Log.e("idSp4", " " + idSp4.size());
                                    if (arraySpin4.size() == 1) {
                                        if (idSp4 != null) {
                                            if (idSp4.size() == 1) {

                                                spinner3.setVisibility(View.VISIBLE);

                                            }
                                        }
                                    }
                                }

                            } else {

                                if (arraySpin3.size() == 1) {
                                    if (idSp3 != null) {
                                        if (idSp3.size() == 1) {

                                        }
                                    }
                                }

                            }

                        }
                    }
                }
            }
        });

        // Level-2 choice: hides spinner3 and spinner4 and, when the chosen node has children,
        // fills spinner3, preselects its placeholder and shows it.
        spinner2.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {

                spinner3.setVisibility(View.GONE);
                spinner4.setVisibility(View.GONE);

                // The level-2 list is read again from spinner1's current index instead of relying
                // on the cached idSp2, so the mapping follows what spinner1 shows now.
                idSp2 = spin1.get(spinner1.getSelectedIndex()).getLstSpinnerModals();

                // Position 0 is the level-2 placeholder, so picking it keeps spinner3 hidden and
                // export then uses the id of the node selected in spinner1.
                if (idSp2.get(position).getLstSpinnerModals() != null && idSp2.get(position).getLstSpinnerModals().size() > 0) {

                    arraySpin3 = new ArrayList<>();

                    for (int j = 0; j < idSp2.get(position).getLstSpinnerModals().size(); j++) {

                        arraySpin3.add(idSp2.get(position).getLstSpinnerModals().get(j).getName());
                    }

                    Log.e("arraySpin3", " " + arraySpin3.size());
                    if (arraySpin3.size() > 0) {
                        idSp3 = idSp2.get(position).getLstSpinnerModals();

                        spinner3.setItems(arraySpin3);
                        spinner3.setSelectedIndex(0);
                        spinner3.setVisibility(View.VISIBLE);
                        Log.e("idSp3", " " + idSp3.size());

                        if (idSp3.get(0).getLstSpinnerModals() != null && idSp3.get(0).getLstSpinnerModals().size() > 0) {

                            idSp4 = idSp3.get(0).getLstSpinnerModals();
                            arraySpin4 = new ArrayList<>();

                            for (int k = 0; k < idSp3.get(0).getLstSpinnerModals().size(); k++) {

                                arraySpin4.add(idSp3.get(0).getLstSpinnerModals().get(k).getName());
                            }

                            Log.e("arraySpin4", " " + arraySpin4.size());
                            if (arraySpin4.size() > 0) {
                                idSp4 = idSp3.get(0).getLstSpinnerModals();

                                Log.e("idSp4", " " + idSp4.size());
                            }

                        } else {

                            if (arraySpin3.size() == 1) {
                                if (idSp3 != null) {
                                    if (idSp3.size() == 1) {

                                    }
                                }
                            }

                        }

                    }
                }
            }
        });


        // Level-3 choice: same pattern one level down, deriving idSp3 from spinner2's current
        // index and filling and showing spinner4 when the chosen level-3 node has children.
        spinner3.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {


                spinner4.setVisibility(View.GONE);

                idSp3 = idSp2.get(spinner2.getSelectedIndex()).getLstSpinnerModals();

                if (idSp3.get(position).getLstSpinnerModals() != null && idSp3.get(position).getLstSpinnerModals().size() > 0) {

                    arraySpin4 = new ArrayList<>();

                    for (int j = 0; j < idSp3.get(position).getLstSpinnerModals().size(); j++) {

                        arraySpin4.add(idSp3.get(position).getLstSpinnerModals().get(j).getName());
                    }

                    Log.e("arraySpin4", " " + arraySpin4.size());
                    if (arraySpin4.size() > 0) {
                        idSp4 = idSp3.get(position).getLstSpinnerModals();

                        spinner4.setItems(arraySpin4);
                        spinner4.setSelectedIndex(0);
                        spinner4.setVisibility(View.VISIBLE);

                        Log.e("idSp4", " " + idSp4.size());

                    }
                }
            }
        });


    }

    /**
     * First request of the load chain. It fetches the node tree for the stored company, builds
     * spin1 with nested child lists, calls dataLoad, and in its finally block starts
     * apiCallForParameters whether parsing succeeded or not. On an HTTP error the chain stops and
     * the parameter and option requests are not made.
     */
    private void apiGetSpinnerItems() {
        // One progress dialog for the whole chain; apiGetOtherDetails' finally block hides it on
        // success, and the error handlers hide it when they end the chain.
        Common.PDialogShow(getActivity());
        // The URL is OnlineSpinnerUrlGet followed by the company id and "/energy"; a company id of
        // 7 gives OnlineSpinnerUrlGet + "7/energy".
        JsonObjectRequest jsonObjReqToken = new JsonObjectRequest(Request.Method.GET,
                AppUrl.OnlineSpinnerUrlGet + mSharedPreference.getCOMPANY_ID() + "/energy",
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {

                    // The reply is parsed into a second JSONObject from its text; later reads use
                    // this copy, except the status_code presence check further down, which asks
                    // the original.
                    JSONObject userObject = new JSONObject(response.toString());

                    if (userObject.has("success")) {

                        int strSuccess = userObject.getInt("success");
                        if (strSuccess == 1) {

                            JSONObject jsonPayload = userObject.getJSONObject("payload");
                            // payload is keyed by the company id as a string, so the tree root is
                            // looked up with the same id used in the URL.
                            JSONObject jsonCompanyId = jsonPayload.getJSONObject("" + mSharedPreference.getCOMPANY_ID());

                            Log.e("jsonCompanyId>>", jsonCompanyId.toString());

                            // Every node at levels 1 to 4 must carry a children array, empty for a
                            // leaf: getJSONArray throws on a missing key, the throw skips dataLoad
                            // so the spinners stay empty, and the finally still starts the next
                            // request.
                            JSONArray jsonArraySpin1 = jsonCompanyId.getJSONArray("children");

                            if (jsonArraySpin1 != null && jsonArraySpin1.length() > 0) {

                                // spin1 gets its placeholder only when the root has children; with
                                // an empty array spin1 stays empty and dataLoad's get(0) throws
                                // into the catch below.
                                spin1.add(new SpinnerModal(null, "- SELECT -", null, null));

                                for (int i = 0; i < jsonArraySpin1.length(); i++) {

                                    // A fresh list for each level-1 node means every SpinnerModal
                                    // keeps its own children. spin3, spin4 and spin5 are renewed the
                                    // same way inside their loops.
                                    spin2 = new ArrayList<>();
                                    final JSONObject jsonSp1 = jsonArraySpin1.getJSONObject(i);

                                    // id, name and parent_id are required on every node and are
                                    // read as strings even when the reply holds numbers.
                                    final String idSp1 = jsonSp1.getString("id");
                                    final String nameSp1 = jsonSp1.getString("name");
                                    final String parentIdSp1 = jsonSp1.getString("parent_id");

                                    Log.e("jsonCompanyId1>>", idSp1);
                                    Log.e("jsonCompanyId1>>", nameSp1);

                                    JSONArray jsonArraySpin2 = jsonSp1.getJSONArray("children");

                                    if (jsonArraySpin2 != null && jsonArraySpin2.length() > 0) {

                                        for (int j = 0; j < jsonArraySpin2.length(); j++) {

                                            spin3 = new ArrayList<>();
                                            final JSONObject jsonSp2 = jsonArraySpin2.getJSONObject(j);

                                            final String idSp2 = jsonSp2.getString("id");
                                            final String nameSp2 = jsonSp2.getString("name");
                                            final String parentIdSp2 = jsonSp2.getString("parent_id");

                                            Log.e("jsonCompanyId2>>", idSp2);
                                            Log.e("jsonCompanyId2>>", nameSp2);

                                            JSONArray jsonArraySpin3 = jsonSp2.getJSONArray("children");

                                            if (jsonArraySpin3 != null && jsonArraySpin3.length() > 0) {

                                                for (int k = 0; k < jsonArraySpin3.length(); k++) {

                                                    spin4 = new ArrayList<>();
                                                    final JSONObject jsonSp3 = jsonArraySpin3.getJSONObject(k);

                                                    final String idSp3 = jsonSp3.getString("id");
                                                    final String nameSp3 = jsonSp3.getString("name");
                                                    final String parentIdSp3 = jsonSp3.getString("parent_id");

                                                    Log.e("jsonCompanyId3>>", idSp3);
                                                    Log.e("jsonCompanyId3>>", nameSp3);

                                                    JSONArray jsonArraySpin4 = jsonSp3.getJSONArray("children");

                                                    if (jsonArraySpin4 != null && jsonArraySpin4.length() > 0) {

                                                        for (int l = 0; l < jsonArraySpin4.length(); l++) {

                                                            // Renewed for each level-4 node, so the level-5
                                                            // leaves collected into it belong to that node
                                                            // alone.
                                                            spin5 = new ArrayList<>();
                                                            final JSONObject jsonSp4 = jsonArraySpin4.getJSONObject(l);

                                                            final String idSp4 = jsonSp4.getString("id");
                                                            final String nameSp4 = jsonSp4.getString("name");
                                                            final String parentIdSp4 = jsonSp4.getString("parent_id");

                                                            Log.e("jsonCompanyId4>>", idSp4);
                                                            Log.e("jsonCompanyId4>>", nameSp4);

                                                            JSONArray jsonArraySpin5 = jsonSp4.getJSONArray("children");

                                                            if (jsonArraySpin5 != null && jsonArraySpin5.length() > 0) {

                                                                for (int m = 0; m < jsonArraySpin5.length(); m++) {

                                                                    final JSONObject jsonSp5 = jsonArraySpin5.getJSONObject(m);

                                                                    final String idSp5 = jsonSp5.getString("id");
                                                                    final String nameSp5 = jsonSp5.getString("name");
                                                                    final String parentIdSp5 = jsonSp5.getString("parent_id");

                                                                    Log.e("jsonCompanyId5>>", idSp5);
                                                                    Log.e("jsonCompanyId5>>", nameSp5);

                                                                    // Only a level-5 node without children of its own is
                                                                    // kept. The call throws when a level-5 node lacks
                                                                    // "children", which ends the tree parse.
                                                                    JSONArray jsonArraySpin6 = jsonSp5.getJSONArray("children");

                                                                    if (jsonArraySpin6 == null || jsonArraySpin6.length() <= 0) {

                                                                        spin5.add(new SpinnerModal(idSp5, nameSp5, parentIdSp5, null));

                                                                    }
                                                                }


                                                                // l == 0 is the first level-4 child, so spin4 begins
                                                                // with the placeholder whether or not that child has
                                                                // children; index 0 of spinner4 therefore means no
                                                                // level-4 choice on export.
                                                                if (l == 0) {
                                                                    spin4.add(new SpinnerModal(null, "- SELECT -", null, null));
                                                                }
                                                                spin4.add(new SpinnerModal(idSp4, nameSp4, parentIdSp4, spin5));
                                                            } else {

                                                                if (l == 0) {
                                                                    spin4.add(new SpinnerModal(null, "- SELECT -", null, null));
                                                                }
                                                                spin4.add(new SpinnerModal(idSp4, nameSp4, parentIdSp4, null));
                                                            }

                                                        }

                                                        if (k == 0) {
                                                            spin3.add(new SpinnerModal(null, "- SELECT -", null, null));
                                                        }
                                                        spin3.add(new SpinnerModal(idSp3, nameSp3, parentIdSp3, spin4));

                                                    } else {

                                                        if (k == 0) {
                                                            spin3.add(new SpinnerModal(null, "- SELECT -", null, null));
                                                        }
                                                        spin3.add(new SpinnerModal(idSp3, nameSp3, parentIdSp3, null));
                                                    }
                                                }

                                                // The level-2 placeholder goes in at j == 0, whether
                                                // or not that first child has its own children, so
                                                // spin2 always starts with it. The same holds for
                                                // spin3 at k == 0 and spin4 at l == 0.
                                                if (j == 0) {
                                                    spin2.add(new SpinnerModal(null, "- SELECT -", null, null));
                                                }
                                                spin2.add(new SpinnerModal(idSp2, nameSp2, parentIdSp2, spin3));
                                            } else {
                                                if (j == 0) {
                                                    spin2.add(new SpinnerModal(null, "- SELECT -", null, null));
                                                }
                                                spin2.add(new SpinnerModal(idSp2, nameSp2, parentIdSp2, null));
                                            }
                                        }

                                        // A level-1 node with children carries spin2, which at
                                        // this point holds that node's level-2 list with its
                                        // leading placeholder.
                                        spin1.add(new SpinnerModal(idSp1, nameSp1, parentIdSp1, spin2));

                                    } else {
                                        // Leaf at level 1: no child list, so choosing it in
                                        // spinner1 reveals no spinner2.
                                        spin1.add(new SpinnerModal(idSp1, nameSp1, parentIdSp1, null));
                                    }
                                }
                            }

                            // Runs only after the whole tree parsed without an exception, so
                            // spinner1 is never filled from a partial tree.
                            dataLoad();
                            Log.e("arraySizesp1", "" + spin1.size());
                            // spin2 to spin4 now hold only the last lists built during parsing, so
                            // these sizes describe the last branch rather than the whole tree.
                            Log.e("arraySizesp2", "" + spin2.size());
                            Log.e("arraySizesp3", "" + spin3.size());
                            Log.e("arraySizesp4", "" + spin4.size());

                        }

                    } else if (response.has("status_code")) {

                        // Same status_code handling as the other requests; the finally still runs,
                        // so the parameters request is started even after a 401 logout.
                        int statusCode = userObject.getInt("status_code");
                        if (statusCode == 500) {
                            dialogFinish("Any Server error");
                        } else if (statusCode == 401) {
                            getActivity().stopService(new Intent(getActivity(), LoginTokenRefreshService.class));
                            mSharedPreference.logoutUser();
                        } else if (statusCode == 404) {
                            dialogFinish("Not Found");
                        } else if (statusCode == 406) {
                            dialogFinish("Not Acceptable");
                        }
                    }
                } catch (Exception e) {
                    // Any failure while parsing or filling the spinners is only logged.
                    Log.e("Exception>>", e.toString());
                } finally {
                    // Starts the second request in every outcome of this success callback,
                    // including JSON errors and status_code replies.
                    apiCallForParameters();
                }
            }
        }, new Response.ErrorListener() {

            // An HTTP failure ends the chain here: neither apiCallForParameters nor
            // apiGetOtherDetails is started from this path.
            @Override
            public void onErrorResponse(VolleyError error) {

                try {
                    VolleyLog.d("ResponseEnergyFrag>>", "Error: " + error.getMessage());
                    NetworkResponse response = error.networkResponse;

                    if (response != null) {

                        if (response.data != null) {
                            switch (response.statusCode) {
                                case 404:
                                    Log.e("404", "404" + error);
                                    Common.PDialogHide();
                                    dialogFinish("Not Found");
                                    break;

                                default:
                                    Log.e("406", "Other " + error);
                                    Common.PDialogHide();
                                    dialogFinish("Not Acceptable");
                                    break;

                                case 401:
                                    Log.e("401", "401" + error);
                                    Common.PDialogHide();
                                    getActivity().stopService(new Intent(getActivity(), LoginTokenRefreshService.class));
                                    mSharedPreference.logoutUser();
                                    break;

                                case 500:
                                    Log.e("500", "500" + error);
                                    Common.PDialogHide();
                                    dialogFinish("Any Server error");
                                    break;
                            }
                        }

                    } else {
                        Common.PDialogHide();
                        dialogFinish("Any Server error");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                params.put("Authorization", "Bearer " + mSharedPreference.getCOMPANY_TOKEN());

                return params;
            }

        };
        jsonObjReqToken.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjReqToken, "tag_get_frag_online_energy");


    }

    /**
     * Unregisters again in case onPause did not; after onPause the receiver is already
     * unregistered, unregisterReceiver throws IllegalArgumentException, and the catch swallows it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            getActivity().unregisterReceiver(mReceiverSpinOpen);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pairs with the registration in onResume, so the receiver is active only while the fragment
     * is resumed.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            getActivity().unregisterReceiver(mReceiverSpinOpen);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A new receiver for the app-defined SPIN_OPEN action is registered on each resume. When that
     * broadcast arrives, each of the three multi-selects is shown if it has selected items and is
     * otherwise replaced by its placeholder row, the same rule the checkbox listeners use.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            IntentFilter intentFilterHide = new IntentFilter("android.intent.action.SPIN_OPEN");
            mReceiverSpinOpen = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    if (msSelectParameters.getSelectedItems() != null && msSelectParameters.getSelectedItems().size() > 0) {
                        msSelectParameters.setVisibility(View.VISIBLE);
                        rlSelectParameters.setVisibility(View.GONE);
                    } else {
                        msSelectParameters.setVisibility(View.GONE);
                        rlSelectParameters.setVisibility(View.VISIBLE);
                    }

                    if (msincludeAnalysis.getSelectedItems() != null && msincludeAnalysis.getSelectedItems().size() > 0) {
                        msincludeAnalysis.setVisibility(View.VISIBLE);
                        rlincludeAnalysis.setVisibility(View.GONE);
                    } else {
                        msincludeAnalysis.setVisibility(View.GONE);
                        rlincludeAnalysis.setVisibility(View.VISIBLE);
                    }

                    if (msincludeCustomParameters.getSelectedItems() != null && msincludeCustomParameters.getSelectedItems().size() > 0) {
                        msincludeCustomParameters.setVisibility(View.VISIBLE);
                        rlincludeCustomParameters.setVisibility(View.GONE);
                    } else {
                        msincludeCustomParameters.setVisibility(View.GONE);
                        rlincludeCustomParameters.setVisibility(View.VISIBLE);
                    }
                }
            };
            getActivity().registerReceiver(mReceiverSpinOpen, intentFilterHide);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches taps from the three multi-select labels, the three wheel labels and the two
     * action buttons. The two action buttons share one node-resolution and validation sequence and
     * differ in the storage-permission check and in the request they send.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.txtSelectParameters:

                // The picker opens through performClick on the multi-select only when parameters
                // exist and the placeholder row is showing; otherwise the placeholder row is shown
                // and the multi-select hidden.
                if ((parametersArrayList != null && parametersArrayList.size() > 0) && rlSelectParameters.getVisibility() == View.VISIBLE)
                    msSelectParameters.performClick();
                else {
                    rlSelectParameters.setVisibility(View.VISIBLE);
                    msSelectParameters.setVisibility(View.GONE);
                }

                break;

            case R.id.txtincludeAnalysis:

                if ((includeAnalysisArrayList != null && includeAnalysisArrayList.size() > 0) && rlincludeAnalysis.getVisibility() == View.VISIBLE)
                    msincludeAnalysis.performClick();
                else {
                    rlincludeAnalysis.setVisibility(View.VISIBLE);
                    msincludeAnalysis.setVisibility(View.GONE);
                }

                break;

            case R.id.txtincludeCustomParameters:

                if ((includeCustomParametersArrayList != null && includeCustomParametersArrayList.size() > 0) && rlincludeCustomParameters.getVisibility() == View.VISIBLE)
                    msincludeCustomParameters.performClick();
                else {
                    rlincludeCustomParameters.setVisibility(View.VISIBLE);
                    msincludeCustomParameters.setVisibility(View.GONE);
                }

                break;

            // Opens only after a duration has filled arrayListDateRangeSelect through
            // SetDateRange.
            case R.id.txtSelectDateRange:
                if (arrayListDateRangeSelect != null) {
                    new WheelViewDialog(getActivity())
                            .setTitle("Select Date-Range")
                            .setItems(arrayListDateRangeSelect)
                            .setButtonText("OK")
                            .setDialogStyle(Color.parseColor("#000000"))
                            .setCount(3)
                            .setSelection(0)
                            .setOnDialogItemClickListener(new WheelViewDialog.OnDialogItemClickListener() {
                                @Override
                                public void onItemClick(int position, String s) {

                                    txtSelectDateRange.setText(s);
                                    // Maps the wheel position back through dateRange, the entry
                                    // chosen for the current duration, so position 2 stores the
                                    // value of that entry's third option.
                                    strDateRange = dateRange.getOptions().get(position).getValue();
                                }
                            })
                            .show();
                }
                break;

            // Duration wheel; a pick here clears the date range because the available ranges
            // depend on the duration.
            case R.id.txtSelectDuration:
                if (arrayListDurationSelect != null) {

                    new WheelViewDialog(getActivity())
                            .setTitle("Select Duration")
                            .setItems(arrayListDurationSelect)
                            .setButtonText("OK")
                            .setDialogStyle(Color.parseColor("#000000"))
                            .setCount(3)
                            .setSelection(0)
                            .setOnDialogItemClickListener(new WheelViewDialog.OnDialogItemClickListener() {
                                @Override
                                public void onItemClick(int position, String s) {

                                    txtSelectDuration.setText(s);
                                    // The picked position indexes durations' options, whose value
                                    // becomes the key SetDateRange searches for.
                                    strDuration = durations.getOptions().get(position).getValue();
                                    strDateRange = "NO";
                                    SetDateRange();
                                }
                            })
                            .show();
                }

                break;

            // Format wheel; the chosen option's value is what the requests post as "format".
            case R.id.txtSelectFormat:
                if (arrayListFormatSelect != null) {

                    new WheelViewDialog(getActivity())
                            .setTitle("Select Format")
                            .setItems(arrayListFormatSelect)
                            .setButtonText("OK")
                            .setDialogStyle(Color.parseColor("#000000"))
                            .setCount(3)
                            .setSelection(0)
                            .setOnDialogItemClickListener(new WheelViewDialog.OnDialogItemClickListener() {
                                @Override
                                public void onItemClick(int position, String s) {

                                    txtSelectFormat.setText(s);
                                    strFormat = format.getOptions().get(position).getValue();
                                }
                            })
                            .show();
                }

                break;

            // Resolves the target node from the deepest visible spinner: a real node there gives
            // its own id, while its placeholder at index 0 gives the id of the node selected one
            // level up. Example: spinner1 on index 2 with spinner2 visible on index 0 gives strId
            // = spin1.get(2).getId(); spinner2 on index 3 instead gives idSp2.get(3).getId().
            case R.id.txt_export:
                if (spinner4.getVisibility() == View.VISIBLE) {

                    if (spinner4.getSelectedIndex() == 0) {
                        Log.e("Id", " " + idSp3.get(spinner3.getSelectedIndex()).getId());
                        strId = String.valueOf(idSp3.get(spinner3.getSelectedIndex()).getId());

                    } else {

                        Log.e("Id", " " + idSp4.get(spinner4.getSelectedIndex()).getId());
                        strId = String.valueOf(idSp4.get(spinner4.getSelectedIndex()).getId());
                    }

                } else {

                    if (spinner3.getVisibility() == View.VISIBLE) {

                        if (spinner3.getSelectedIndex() == 0) {
                            Log.e("Id", " " + idSp2.get(spinner2.getSelectedIndex()).getId());
                            strId = String.valueOf(idSp2.get(spinner2.getSelectedIndex()).getId());

                        } else {

                            Log.e("Id", " " + idSp3.get(spinner3.getSelectedIndex()).getId());
                            strId = String.valueOf(idSp3.get(spinner3.getSelectedIndex()).getId());
                        }
                    } else {

                        if (spinner2.getVisibility() == View.VISIBLE) {

                            if (spinner2.getSelectedIndex() == 0) {
                                Log.e("Id", " " + spin1.get(spinner1.getSelectedIndex()).getId());

                                strId = String.valueOf(spin1.get(spinner1.getSelectedIndex()).getId());

                            } else {

                                Log.e("Id", " " + idSp2.get(spinner2.getSelectedIndex()).getId());
                                strId = String.valueOf(idSp2.get(spinner2.getSelectedIndex()).getId());
                            }
                        } else {
                            // Nothing below spinner1 is shown and its placeholder is selected, so
                            // the company id from preferences is the target.
                            if (spinner1.getSelectedIndex() == 0) {
                                Log.e("Id", " " + mSharedPreference.getCOMPANY_ID());
                                strId = String.valueOf(mSharedPreference.getCOMPANY_ID());

                            } else {

                                Log.e("Id", " " + spin1.get(spinner1.getSelectedIndex()).getId());
                                strId = String.valueOf(spin1.get(spinner1.getSelectedIndex()).getId());
                            }
                        }
                    }
                }

                Log.e("ExportItems>>", "" + strId);

                // Checks run in a fixed order: node, at least one parameter, duration, format,
                // date range; the first missing one shows its toast and nothing is sent.
                if (strId.equals("NO"))
                    Toast.makeText(getActivity(), "Please Select Machine.", Toast.LENGTH_SHORT).show();
                else if (msSelectParameters != null && msSelectParameters.getSelectedItems().size() > 0) {
                    if (strDuration.equals("NO")) {
                        Toast.makeText(getActivity(), "Please Select Duration.", Toast.LENGTH_SHORT).show();
                    } else if (strFormat.equals("NO")) {
                        Toast.makeText(getActivity(), "Please Select Format.", Toast.LENGTH_SHORT).show();
                    } else if (strDateRange.equals("NO")) {
                        Toast.makeText(getActivity(), "Please Select Date-Range.", Toast.LENGTH_SHORT).show();
                    } else {
                        // isStoragePermissionGranted comes after the "NO" checks, so the
                        // permission prompt appears only for a complete form. When it returns
                        // false, && skips the network check and the export is retried from
                        // onRequestPermissionsResult instead.
                        if ((!strDuration.equals("NO")) && (!strDateRange.equals("NO")) && (!strFormat.equals("NO")) && (!strId.equals("NO")) && isStoragePermissionGranted() && Common.isNetworkConnected(getActivity())) {
                            apiCallForExportExcel(strId, strDuration, strDateRange, strFormat);
                        }
                    }
                } else {
                    Toast.makeText(getActivity(), "Please Select Parameters.", Toast.LENGTH_SHORT).show();
                }
                break;

            // Same node resolution and checks as export, without the storage permission, since the
            // email path writes nothing to the device.
            case R.id.txt_email:
                if (spinner4.getVisibility() == View.VISIBLE) {

                    if (spinner4.getSelectedIndex() == 0) {
                        Log.e("Id", " " + idSp3.get(spinner3.getSelectedIndex()).getId());
                        strId = String.valueOf(idSp3.get(spinner3.getSelectedIndex()).getId());

                    } else {

                        Log.e("Id", " " + idSp4.get(spinner4.getSelectedIndex()).getId());
                        strId = String.valueOf(idSp4.get(spinner4.getSelectedIndex()).getId());
                    }
                } else {

                    if (spinner3.getVisibility() == View.VISIBLE) {

                        if (spinner3.getSelectedIndex() == 0) {
                            Log.e("Id", " " + idSp2.get(spinner2.getSelectedIndex()).getId());
                            strId = String.valueOf(idSp2.get(spinner2.getSelectedIndex()).getId());

                        } else {

                            Log.e("Id", " " + idSp3.get(spinner3.getSelectedIndex()).getId());
                            strId = String.valueOf(idSp3.get(spinner3.getSelectedIndex()).getId());
                        }
                    } else {

                        if (spinner2.getVisibility() == View.VISIBLE) {

                            if (spinner2.getSelectedIndex() == 0) {
                                Log.e("Id", " " + spin1.get(spinner1.getSelectedIndex()).getId());

                                strId = String.valueOf(spin1.get(spinner1.getSelectedIndex()).getId());

                            } else {

                                Log.e("Id", " " + idSp2.get(spinner2.getSelectedIndex()).getId());
                                strId = String.valueOf(idSp2.get(spinner2.getSelectedIndex()).getId());
                            }
                        } else {
                            if (spinner1.getSelectedIndex() == 0) {
                                Log.e("Id", " " + mSharedPreference.getCOMPANY_ID());
                                strId = String.valueOf(mSharedPreference.getCOMPANY_ID());

                            } else {

                                Log.e("Id", " " + spin1.get(spinner1.getSelectedIndex()).getId());
                                strId = String.valueOf(spin1.get(spinner1.getSelectedIndex()).getId());
                            }
                        }
                    }
                }

                Log.e("ExportItems>>", strDuration);
                Log.e("ExportItems>>", strDateRange);
                Log.e("ExportItems>>", strFormat);
                Log.e("ExportItems>>", strId);


                if (strId.equals("NO"))
                    Toast.makeText(getActivity(), "Please Select Machine.", Toast.LENGTH_SHORT).show();
                else if (msSelectParameters != null && msSelectParameters.getSelectedItems().size() > 0) {
                    if (strDuration.equals("NO")) {
                        Toast.makeText(getActivity(), "Please Select Duration.", Toast.LENGTH_SHORT).show();
                    } else if (strFormat.equals("NO")) {
                        Toast.makeText(getActivity(), "Please Select Format.", Toast.LENGTH_SHORT).show();
                    } else if (strDateRange.equals("NO")) {
                        Toast.makeText(getActivity(), "Please Select Date-Range.", Toast.LENGTH_SHORT).show();
                    } else {
                        if ((!strDuration.equals("NO")) && (!strDateRange.equals("NO")) && (!strFormat.equals("NO"))
                                && (!strId.equals("NO")) && Common.isNetworkConnected(getActivity())) {
                            apiCallForEmailExcel(strId, strDuration, strDateRange, strFormat);
                        }
                    }
                } else {
                    Toast.makeText(getActivity(), "Please Select Parameters.", Toast.LENGTH_SHORT).show();
                }

                break;

            default:
                break;
        }
    }

    /**
     * Returns true below API level M, where storage permission is granted at install. From M on it
     * returns false and shows the runtime request while WRITE_EXTERNAL_STORAGE is not yet granted;
     * the answer arrives in onRequestPermissionsResult.
     */
    public boolean isStoragePermissionGranted() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // The result handler looks only at grantResults[0], whatever the request code.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
                return false;
            }

            return true;
        }

        return true;

    }


    /**
     * When the first result is a grant and a connection is present, the export is sent again with
     * the values the tap that asked for permission left in the fields; a denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (Common.isNetworkConnected(getActivity())) {
                apiCallForExportExcel(strId, strDuration, strDateRange, strFormat);
            }
        }
    }

    /**
     * Asks the server to email the report: a form POST to OnlineExcelUrlGet with the same fields
     * as the download plus exportOptions "email". The reply is JSON whose payload.message is shown
     * as a toast.
     */
    private void apiCallForEmailExcel(final String strId, final String strDuration, final String strDateRange, final String strFormat) {
        Common.PDialogShow(getActivity());
        StringRequest strRequest = new StringRequest(Request.Method.POST,
                AppUrl.OnlineExcelUrlGet, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e("ResponseSignUp>>", response.toString());
                try {

                    JSONObject jsonResponse = new JSONObject(response);

                    if (jsonResponse.has("success")) {
                        if (jsonResponse.getInt("success") == 1) {

                            // payload.message is shown as it comes; a success value other than 1
                            // shows nothing.
                            String msg = jsonResponse.getJSONObject("payload").getString("message");
                            Toast.makeText(getActivity(), "" + msg, Toast.LENGTH_SHORT).show();

                        }
                    } else if (jsonResponse.has("status_code")) {

                        int statusCode = jsonResponse.getInt("status_code");
                        if (statusCode == 500) {
                            dialogFinish("Any Server error");
                        } else if (statusCode == 401) {
                            getActivity().stopService(new Intent(getActivity(), LoginTokenRefreshService.class));
                            mSharedPreference.logoutUser();
                        } else if (statusCode == 404) {
                            dialogFinish("Not Found");
                        } else if (statusCode == 406) {
                            dialogFinish("Not Acceptable");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    Common.PDialogHide();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {


                try {
                    NetworkResponse response = error.networkResponse;

                    if (response != null) {

                        if (response.data != null) {
                            switch (response.statusCode) {
                                case 404:
                                    Log.e("404", "404" + error);
                                    Common.PDialogHide();
                                    dialogFinish("Not Found");
                                    break;

                                default:
                                    Log.e("406", "Other " + error);
                                    Common.PDialogHide();
                                    dialogFinish("Not Acceptable");
                                    break;

                                case 401:
                                    Log.e("401", "401" + error);
                                    Common.PDialogHide();
                                    getActivity().stopService(new Intent(getActivity(), LoginTokenRefreshService.class));
                                    mSharedPreference.logoutUser();
                                    break;

                                case 500:
                                    Log.e("500", "500" + error);
                                    Common.PDialogHide();
                                    dialogFinish("Any Server error");
                                    break;
                            }
                        }

                    } else {
                        Common.PDialogHide();
                        dialogFinish("Any Server error");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }) {
            // Volley sends these fields form-encoded, and the LinkedHashMap keeps them in the
            // order they are put.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new LinkedHashMap<>();
                params.put("targetNode", strId);

                if (msSelectParameters != null) {
                    for (int i = 0; i < msSelectParameters.getSelectedIds().size(); i++) {
                        // getSelectedIds() values are the positions set in setMultiSelect, used to
                        // index parametersArrayList. If it returns [0, 3], parameters[0] and
                        // parameters[1] carry the values of elements 0 and 3.
                        params.put("parameters[" + i + "]", String.valueOf(parametersArrayList.get(msSelectParameters.getSelectedIds().get(i)).getValue()));
                    }
                }

                params.put("duration", strDuration);
                params.put("dateRange", strDateRange);
                params.put("format", strFormat);
                // A ticked box posts the input_value from its Primary definition, an unticked one
                // posts 0.
                params.put("includeBalances", String.valueOf(cbincludeBalances.isChecked() ? includeBalances.getInput_value() : 0));
                params.put("addBorders", String.valueOf(cbaddBorders.isChecked() ? addBorders.getInput_value() : 0));
                params.put("includeAnalysis", String.valueOf(cbincludeAnalysis.isChecked() ? includeAnalysis.getInput_value() : 0));

                // With analysis ticked, each picked item goes out as formulas[i]; unticked, a
                // single formulas[] of 0 is sent. Ticked with nothing picked sends no formulas key
                // at all.
                if (cbincludeAnalysis.isChecked()) {
                    if (msincludeAnalysis != null) {
                        for (int i = 0; i < msincludeAnalysis.getSelectedIds().size(); i++) {
                            params.put("formulas[" + i + "]", String.valueOf(includeAnalysisArrayList.get(msincludeAnalysis.getSelectedIds().get(i)).getValue()));
                        }
                    }
                } else
                    params.put("formulas[]", String.valueOf(0));

                params.put("includeCustomPara", String.valueOf(cbincludeCustomParameters.isChecked() ? includeCustomParameters.getInput_value() : 0));

                if (cbincludeCustomParameters.isChecked()) {
                    if (msincludeCustomParameters != null) {
                        for (int i = 0; i < msincludeCustomParameters.getSelectedIds().size(); i++) {
                            params.put("customParameters[" + i + "]", String.valueOf(includeCustomParametersArrayList.get(msincludeCustomParameters.getSelectedIds().get(i)).getValue()));
                        }
                    }
                } else
                    params.put("customParameters[]", String.valueOf(0));

                // Fixed device type for this screen; exportOptions "email" has the server send the
                // report instead of returning the file.
                params.put("deviceType", "energy");
                params.put("exportOptions", "email");

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                params.put("Authorization", "Bearer " + mSharedPreference.getCOMPANY_TOKEN());

                return params;
            }

        };

        // 60-second timeout, twice that of the loading requests.
        strRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(strRequest, "tag_email_energy_excel");
    }

    /**
     * Second request of the load chain: a GET to AppUrl.reportParameter plus "/energy" that fills
     * parametersArrayList and msSelectParameters, then starts apiGetOtherDetails from its finally
     * block whatever the JSON outcome.
     */
    private void apiCallForParameters() {
        // Reset before the request, so a failed reply leaves an empty list rather than old
        // entries.
        parametersArrayList = new ArrayList<>();

        JsonObjectRequest jsonObjReqToken = new JsonObjectRequest(Request.Method.GET,
                AppUrl.reportParameter + "/energy",
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                Log.d("ResponseExcel>>", response.toString());
                try {
                    if (response != null) {

                        if (response.has("success")) {

                            // Parsing json
                            if (response.getInt("success") == 1) {

                                JSONArray jsonParameters = response.getJSONArray("parameters");

                                if (jsonParameters != null && jsonParameters.length() > 0) {

                                    for (int i = 0; i < jsonParameters.length(); i++) {

                                        JSONObject jsonObject = jsonParameters.getJSONObject(i);

                                        Parameters parameters = new Parameters();
                                        // Required per item: name, value, and inside otherDetails
                                        // id, device_type, short_name, full_name, type, unit and
                                        // isStandard. A missing one throws, the loop stops, only
                                        // items read so far are kept, and setMultiSelect is not
                                        // called.
                                        parameters.setName(jsonObject.getString("name"));
                                        // value is what the requests post as parameters[i], while
                                        // full_name is the label the multi-select shows.
                                        parameters.setValue(jsonObject.getInt("value"));
                                        parameters.setId(jsonObject.getJSONObject("otherDetails").getInt("id"));
                                        parameters.setDevice_type(jsonObject.getJSONObject("otherDetails").getString("device_type"));
                                        parameters.setShort_name(jsonObject.getJSONObject("otherDetails").getString("short_name"));
                                        parameters.setFull_name(jsonObject.getJSONObject("otherDetails").getString("full_name"));
                                        parameters.setType(jsonObject.getJSONObject("otherDetails").getString("type"));
                                        parameters.setUnit(jsonObject.getJSONObject("otherDetails").getString("unit"));
                                        parameters.setIsStandard(jsonObject.getJSONObject("otherDetails").getInt("isStandard"));
                                        parametersArrayList.add(parameters);
                                    }

                                    Log.e("parameter size", " " + parametersArrayList.size());
                                    if (parametersArrayList.size() > 0) {

                                        setMultiSelect();
                                    }
                                }
                            }
                        } else if (response.has("status_code")) {

                            int statusCode = response.getInt("status_code");
                            if (statusCode == 500) {
                                dialogFinish("Any Server error");
                            } else if (statusCode == 401) {
                                getActivity().stopService(new Intent(getActivity(), LoginTokenRefreshService.class));
                                mSharedPreference.logoutUser();
                            } else if (statusCode == 404) {
                                dialogFinish("Not Found");
                            } else if (statusCode == 406) {
                                dialogFinish("Not Acceptable");
                            }

                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs in every outcome of this success callback, so the checkbox and option
                    // data load even when the parameters did not.
                    apiGetOtherDetails();
                }
            }

        }, new Response.ErrorListener() {

            // An HTTP failure stops the chain here; apiGetOtherDetails is not started, so the
            // wheels and checkboxes stay unfilled.
            @Override
            public void onErrorResponse(VolleyError error) {

                try {
                    NetworkResponse response = error.networkResponse;

                    if (response != null) {

                        if (response.data != null) {
                            switch (response.statusCode) {
                                case 404:
                                    Log.e("404", "404" + error);
                                    Common.PDialogHide();
                                    dialogFinish("Not Found");
                                    break;

                                default:
                                    Log.e("406", "Other " + error);
                                    Common.PDialogHide();
                                    dialogFinish("Not Acceptable");
                                    break;

                                case 401:
                                    Log.e("401", "401" + error);
                                    Common.PDialogHide();
                                    getActivity().stopService(new Intent(getActivity(), LoginTokenRefreshService.class));
                                    mSharedPreference.logoutUser();
                                    break;

                                case 500:
                                    Log.e("500", "500" + error);
                                    Common.PDialogHide();
                                    dialogFinish("Any Server error");
                                    break;
                            }
                        }

                    } else {
                        Common.PDialogHide();
                        dialogFinish("Any Server error");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                params.put("Authorization", "Bearer " + mSharedPreference.getCOMPANY_TOKEN());
                return params;
            }

        };
        jsonObjReqToken.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjReqToken, "tag_get_frag_reports_energy_excel");

    }

    /**
     * Builds the download form and queues an InputStreamVolleyRequest whose success and error
     * callbacks are this fragment. The parameters shadow the fields of the same names; their
     * values come from onClick or onRequestPermissionsResult.
     */
    private void apiCallForExportExcel(final String strId, final String strDuration, final String strDateRange, final String strFormat) {

        Common.PDialogShow(getActivity());
        // Built with the same fields in the same order as the email form, except that
        // exportOptions is "generate".
        Map<String, String> params = new LinkedHashMap<>();
        params.put("targetNode", strId);
        if (msSelectParameters != null) {
            for (int i = 0; i < msSelectParameters.getSelectedIds().size(); i++) {
                params.put("parameters[" + i + "]", String.valueOf(parametersArrayList.get(msSelectParameters.getSelectedIds().get(i)).getValue()));
            }
        }

        params.put("duration", strDuration);
        params.put("dateRange", strDateRange);
        params.put("format", strFormat);
        params.put("includeBalances", String.valueOf(cbincludeBalances.isChecked() ? includeBalances.getInput_value() : 0));
        params.put("addBorders", String.valueOf(cbaddBorders.isChecked() ? addBorders.getInput_value() : 0));
        params.put("includeAnalysis", String.valueOf(cbincludeAnalysis.isChecked() ? includeAnalysis.getInput_value() : 0));

        if (cbincludeAnalysis.isChecked()) {
            if (msincludeAnalysis != null) {
                for (int i = 0; i < msincludeAnalysis.getSelectedIds().size(); i++) {
                    params.put("formulas[" + i + "]", String.valueOf(includeAnalysisArrayList.get(msincludeAnalysis.getSelectedIds().get(i)).getValue()));
                }
            }
        } else
            params.put("formulas[]", String.valueOf(0));

        params.put("includeCustomPara", String.valueOf(cbincludeCustomParameters.isChecked() ? includeCustomParameters.getInput_value() : 0));

        if (cbincludeCustomParameters.isChecked()) {
            if (msincludeCustomParameters != null) {
                for (int i = 0; i < msincludeCustomParameters.getSelectedIds().size(); i++) {
                    params.put("customParameters[" + i + "]", String.valueOf(includeCustomParametersArrayList.get(msincludeCustomParameters.getSelectedIds().get(i)).getValue()));
                }
            }
        } else
            params.put("customParameters[]", String.valueOf(0));

        params.put("deviceType", "energy");
        params.put("exportOptions", "generate");

        Log.e("params", " " + params);
        // The map goes in through the constructor rather than getParams, and the request is kept
        // in the field so onResponse(byte[]) can reach its response headers.
        request = new InputStreamVolleyRequest(Request.Method.POST, AppUrl.OnlineExcelUrlGet, this, this, params
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                params.put("Authorization", "Bearer " + mSharedPreference.getCOMPANY_TOKEN());

                return params;
            }

        };
        request.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(request, "tag_export_energy_excel");

    }

    /**
     * Error path of the download, with the same status handling as the loading requests plus a log
     * line for the failed download.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            Log.e("KEY_ERROR", "UNABLE TO DOWNLOAD FILE."
                    + " ERROR:: " + error.getMessage());
            NetworkResponse response = error.networkResponse;

            if (response != null) {

                if (response.data != null) {
                    switch (response.statusCode) {
                        case 404:
                            Log.e("404", "404" + error);
                            Common.PDialogHide();
                            dialogFinish("Not Found");
                            break;

                        default:
                            Log.e("406", "Other " + error);
                            Common.PDialogHide();
                            dialogFinish("Not Acceptable");
                            break;

                        case 401:
                            Log.e("401", "401" + error);
                            Common.PDialogHide();
                            getActivity().stopService(new Intent(getActivity(), LoginTokenRefreshService.class));
                            mSharedPreference.logoutUser();
                            break;

                        case 500:
                            Log.e("500", "500" + error);
                            Common.PDialogHide();
                            dialogFinish("Any Server error");
                            break;
                    }
                }

            } else {
                Common.PDialogHide();
                dialogFinish("Any Server error");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Saves the downloaded bytes under /sdcard/epronitor/ with the name taken from the
     * Content-Disposition header, then asks the system for an app that views the fixed spreadsheet
     * MIME type. Any failure from header parsing to file writing lands in the outer catch and is
     * only logged; a null body does nothing beyond hiding the dialog.
     */
    @Override
    public void onResponse(byte[] response) {

        // The dialog is hidden first, so it closes even when saving fails.
        Common.PDialogHide();
        HashMap<String, Object> map = new HashMap<>();
        if (response != null) {

            try {
                // The file name depends entirely on this header; its text is split on "=" by
                // StringTokenizer and element 1 of the result is taken.
                String content = request.responseHeaders.get("Content-Disposition").toString();
                // For a header such as attachment; filename="r.xls"; element 1 is "r.xls"; with
                // its quotes and trailing semicolon still attached, which the next lines strip.
                String filename = new StringTokenizer(content, "=").toArray()[1];
                // Colons become dots, double quotes are dropped and the header's trailing ";" is
                // cut. A token "report 10:30.xls"; becomes report 10.30.xls.
                filename = filename.replace(":", ".").replace("\"", "");
                filename = filename.substring(0, filename.length() - 1);
                Log.e("DEBUG::RESUME FILE NAME", filename);
                Toast.makeText(getActivity(), "Excel file store in your sd card with name\n" + filename, Toast.LENGTH_SHORT).show();
                long fileSize = response.length;
                InputStream input = new ByteArrayInputStream(response);
                // A fixed directory on shared storage, created with its parents on first use,
                // which needs the write permission checked in onClick.
                File outputDir = new File("/sdcard/epronitor/");

                if (!outputDir.exists()) {
                    outputDir.mkdirs();
                }
                final File file = new File(outputDir, filename);
                // Canonical paths resolve ".." and links, so a name like ../x.xls that lands
                // outside the directory is refused by throwing; the catch below logs it and no
                // file is written.
                if (!file.getCanonicalPath().startsWith(outputDir.getCanonicalPath() + File.separator)) {
                    throw new IOException("Invalid file name: " + filename);
                }

                map.put("resume_path", file.toString());

                // Copies the in-memory body to the file in 1024-byte chunks; the finally closes
                // the output even when a write fails.
                BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(file));
                byte[] data = new byte[1024];
                long total = 0;
                try {
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        output.write(data, 0, count);
                    }

                    output.flush();
                } finally {
                    output.close();
                }
                // Closing a ByteArrayInputStream has no effect, since it holds no system resource.
                input.close();
                Log.e("path1", " " + file.getAbsolutePath());
                Log.e("path2", " " + FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".provider", file));

                // Open Excel
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.ms-excel");
                // FLAG_ACTIVITY_NEW_TASK starts the viewer in its own task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No installed app handles this type, so a toast is shown instead of the
                    // exception propagating.
                    Toast.makeText(getActivity(), "No Application available to view XLS", Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                Log.d("KEY_ERROR", "UNABLE TO DOWNLOAD FILE");
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps a path or URL to a MIME type by its last dot-separated piece: "a/b/report.xls" gives
     * "xls", which is looked up in the platform's MimeTypeMap; an unknown extension yields null,
     * and a string without a dot is used whole as the extension.
     */
    private String getMimeType(String url) {
        String[] parts = url.split("\\.");
        String extension = parts[parts.length - 1];
        String type = null;
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * Shows a one-button alert with the app title and the given message; OK only dismisses it, and
     * the fragment stays on screen.
     */
    private void dialogFinish(String message) {

        new SweetAlertDialog(getActivity())
                .setTitleText("epronitor")
                .setContentText(message)
                .setConfirmText("OK")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();

                    }
                })
                .show();
    }


}
