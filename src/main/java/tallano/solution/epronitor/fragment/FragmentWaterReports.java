/*
 * Builds a water-report export form: up to four cascading dropdowns pick a node of the company's
 * tree, multi-selects pick parameters, analysis formulas and custom parameters, and wheel dialogs
 * pick duration, date range and format. Three GETs load the form as a chain: node tree, then
 * parameters, then form options. Each is started from the previous success handler's finally
 * block, and PDialogShow before the first is matched by PDialogHide after the last or in an error
 * handler. Export and Email resolve the deepest chosen node, check the "NO" sentinels and POST the
 * same fields. Export receives file bytes in this class's own listeners, then saves and opens
 * them; Email shows the reply message.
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
import android.os.Environment;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
 * The fragment is its own click listener, and also the byte[] listener and error listener of the
 * export download request. So onResponse(byte[]) and onErrorResponse near the end of the class
 * serve only that download. The JSON and string requests each carry their own anonymous listeners
 * instead.
 */
public class FragmentWaterReports extends Fragment implements View.OnClickListener, Response.Listener<byte[]>, Response.ErrorListener {

    private View v;
    private TextView txtCompanyName;
    private TextView txtDate;
    private SharedPreference mSharedPreference;
    /**
     * spinner1 to spinner4 show the node levels from the top of the tree downwards. Spinners 2 to
     * 4 start hidden and are revealed by selections one level up. The Export and Email handlers
     * treat the deepest visible spinner as the level the user chose.
     */
    private MaterialSpinner spinner1, spinner2, spinner3,spinner4;
    /**
     * Each multi-select is filled by its own setMultiSelect method. That method gives every item
     * an id equal to its position in the backing list: parametersArrayList,
     * includeAnalysisArrayList or includeCustomParametersArrayList. The POST builders rely on that
     * to turn selected ids back into values.
     */
    private MultiSpinnerSearch msSelectParameters,msincludeAnalysis,msincludeCustomParameters;
    private TextView txtSelectParameters, txtSelectDuration, txtSelectDateRange, txtSelectFormat, txtExport,txtEmail,txtincludeAnalysis,txtincludeCustomParameters;
    /**
     * Placeholder rows shown in place of the matching multi-select while it has no selection. The
     * SPIN_OPEN receiver and the opener taps in onClick swap each row with its multi-select.
     */
    private RelativeLayout rlSelectParameters,rlincludeAnalysis,rlincludeCustomParameters;

    // Request
    private int count;
    /**
     * Kept in a field so onResponse(byte[]) can read the Content-Disposition header from this same
     * request's responseHeaders once the download completes.
     */
    private InputStreamVolleyRequest request;

    /**
     * A new receiver is created and registered in each onResume and unregistered in onPause and
     * again in onDestroy. The second unregister of a pair throws because the receiver is already
     * gone, and the catch there absorbs it.
     */
    private BroadcastReceiver mReceiverSpinOpen;
    /**
     * These hold the user's choices as the option values sent to the server. The literal "NO"
     * marks a choice not yet made, and both Export and Email compare against it. A server option
     * whose value is literally "NO" would therefore read as unselected.
     */
    private String strDuration = "NO";
    private String strDateRange = "NO";
    private String strFormat = "NO";
    /**
     * Filled by the Export and Email taps from the spinner selections. It stays in a field so
     * onRequestPermissionsResult can repeat the export with the same target after a permission
     * prompt.
     */
    private String strId = "NO";
    /**
     * spin1 is the root list behind spinner1, with a "- SELECT -" entry first. spin2 to spin5 are
     * working lists while apiGetSpinnerItems parses: each is replaced by a fresh list for every
     * parent node and handed to that node. Afterwards these fields hold only the last lists built.
     */
    ArrayList<SpinnerModal> spin1, spin2, spin3, spin4, spin5;
    /**
     * Name lists handed to the MaterialSpinners. Position i in each matches position i in the node
     * list it was built from, which is how a spinner's selected index is mapped back to a node.
     */
    private ArrayList<String> arraySpin1, arraySpin2, arraySpin3, arraySpin4;
    /**
     * The node lists currently behind spinner2, spinner3 and spinner4. The spinner listeners
     * reassign them, and Export and Email index them with the spinners' selected positions.
     */
    ArrayList<SpinnerModal> idSp2, idSp3, idSp4;
    /**
     * Report parameters loaded by apiCallForParameters. setMultiSelect shows their full names, and
     * the POST sends each selected entry's value as parameters[i].
     */
    private ArrayList<Parameters> parametersArrayList;
    private ArrayList<KeyPairBoolData> listParameters;

    private ArrayList<Primary> primaryArrayList;
    /**
     * Settings for the four extra checkboxes, parsed from the 'primary' section in
     * apiGetOtherDetails. SetCheckBoxes copies their labels and default states, and the POST sends
     * input_value for each checked box. They stay null if that section fails to parse.
     */
    Primary includeBalances, addBorders, includeAnalysis, includeCustomParameters;

    /**
     * Display names for the three wheel dialogs, index-aligned with the options of durations,
     * dateRange and format, so a wheel position picks the option at the same index. Each array is
     * null until built, and its tap does nothing while it is null.
     */
    private String[] arrayListDurationSelect;
    private String[] arrayListDateRangeSelect;
    private String[] arrayListFormatSelect;

    /**
     * The option groups parsed from 'selectOptions'. dateRange is not parsed directly: it is
     * whichever dateRanges entry SetDateRange matched to the chosen duration.
     */
    private SelectOption durations, dateRange,format;

    private ArrayList<SelectOption> selectOptions;
    /**
     * One SelectOption per key of the 'dateRange' object, each storing that key. SetDateRange
     * picks the entry whose key equals strDuration.
     */
    private ArrayList<SelectOption> dateRanges;

    /**
     * Scratch list replaced for every option group while parsing. Each finished list is handed to
     * its SelectOption, so afterwards the field holds only the last group's options.
     */
    private ArrayList<Options> optionsArrayList;

    /**
     * Container, list and empty-message layouts for analysis and custom parameters. The checkbox
     * listeners show the list layout when sub-items exist and the empty-message layout otherwise,
     * and hide all three when unchecked.
     */
    private LinearLayout llincludeAnalysis,llanalysis,llnoanalysis,llincludeCustomParameters,llcustom,llnocustom;
    /**
     * Sub-items parsed from 'subItems'. Each stays null until a JSON object arrives under its key,
     * and the checkbox listeners treat null like an empty list.
     */
    private ArrayList<Parameters> includeAnalysisArrayList,includeCustomParametersArrayList;
    private ArrayList<KeyPairBoolData> listincludeAnalysis,listincludeCustomParameters;

    /**
     * cbincludeAnalysis and cbincludeCustomParameters have listeners that reveal their sub-item
     * lists. cbincludeBalances and cbaddBorders only feed a 0-or-value flag into the POST.
     */
    private CheckBox cbincludeBalances, cbaddBorders, cbincludeAnalysis, cbincludeCustomParameters;

    /**
     * Inflates the layout, finds views and attaches listeners. It starts the load chain only when
     * a network is connected; otherwise it shows a toast, and nothing in this class retries the
     * load, so every list and option array stays empty.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_energy_reports1, container, false);
        mSharedPreference = new SharedPreference(getActivity());

        // Fresh lists on each view creation, because apiGetSpinnerItems appends to spin1. Without
        // this reset, a second onCreateView on the same fragment instance would add the whole tree
        // a second time.
        spin1 = new ArrayList<SpinnerModal>();
        spin2 = new ArrayList<SpinnerModal>();
        spin3 = new ArrayList<SpinnerModal>();
        spin4 = new ArrayList<SpinnerModal>();
        spin5 = new ArrayList<SpinnerModal>();

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        // Get a Calendar with current time
        Calendar c = Calendar.getInstance();
        // System.out output on Android goes to logcat under the System.out tag.
        System.out.println("Current time => " + c.getTime());

        // Create an instance of SimpleDateFormat used for formatting
        // the string representation of date (day-month-year)
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");

        // Get the date today using Calendar object.
        String formattedDate = df.format(c.getTime());


        txtDate = v.findViewById(R.id.txt_date);
        // Shows today's date as day-month-year with two-digit day and month, taken from the
        // device's default time zone and locale via Calendar.getInstance.
        txtDate.setText("Dt: " + formattedDate);

        txtCompanyName = v.findViewById(R.id.txt_energy_online_name);
        // The company name comes from SharedPreference, the same store that supplies the company
        // id for URLs and the bearer token for every request's headers.
        txtCompanyName.setText(mSharedPreference.getCOMPANY_NAME());


        spinner1 = v.findViewById(R.id.spinner1);
        spinner2 = v.findViewById(R.id.spinner2);
        spinner3 = v.findViewById(R.id.spinner3);
        spinner4 = v.findViewById(R.id.spinner4);

        rlSelectParameters = v.findViewById(R.id.rlSelectParameters);
        txtSelectParameters = v.findViewById(R.id.txtSelectParameters);
        // Tapping this placeholder text reaches onClick, which opens the parameter multi-select
        // when parameters exist.
        txtSelectParameters.setOnClickListener(this);

        //for analysis
        llincludeAnalysis = v.findViewById(R.id.llincludeAnalysis);
        llanalysis = v.findViewById(R.id.llanalysis);
        llnoanalysis = v.findViewById(R.id.llnoanalysis);
        rlincludeAnalysis = v.findViewById(R.id.rlincludeAnalysis);
        txtincludeAnalysis = v.findViewById(R.id.txtincludeAnalysis);
        txtincludeAnalysis.setOnClickListener(this);

        //for custom parameters
        llincludeCustomParameters = v.findViewById(R.id.llincludeCustomParameters);
        llcustom = v.findViewById(R.id.llcustom);
        llnocustom = v.findViewById(R.id.llnocustom);
        rlincludeCustomParameters = v.findViewById(R.id.rlincludeCustomParameters);
        txtincludeCustomParameters = v.findViewById(R.id.txtincludeCustomParameters);
        txtincludeCustomParameters.setOnClickListener(this);


        // The multi-selects start with no items; setMultiSelect and its two siblings fill them
        // once each list arrives from the server.
        msSelectParameters = v.findViewById(R.id.msSelectParameters);
        msincludeAnalysis = v.findViewById(R.id.msincludeAnalysis);
        msincludeCustomParameters = v.findViewById(R.id.msincludeCustomParameters);

        txtSelectDuration = v.findViewById(R.id.txtSelectDuration);
        // The three wheel-dialog labels open their dialogs through onClick. Each dialog has items
        // only after apiGetOtherDetails or SetDateRange has built its array.
        txtSelectDuration.setOnClickListener(this);
        txtSelectDateRange = v.findViewById(R.id.txtSelectDateRange);
        txtSelectDateRange.setOnClickListener(this);
        txtSelectFormat = v.findViewById(R.id.txtSelectFormat);
        txtSelectFormat.setOnClickListener(this);

        cbincludeCustomParameters = v.findViewById(R.id.cbincludeCustomParameters);
        cbincludeAnalysis = v.findViewById(R.id.cbincludeAnalysis);
        cbincludeBalances = v.findViewById(R.id.cbincludeBalances);
        cbaddBorders = v.findViewById(R.id.cbaddBorders);

        // Runs on user toggles and also when SetCheckBoxes calls setChecked(true) on a box that
        // was unchecked. That is why SetCheckBoxes runs only after the sub-item lists have been
        // parsed.
        cbincludeAnalysis.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener( ) {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked)
                {
                    // A null or empty sub-item list shows the empty-message layout instead of an
                    // empty multi-select.
                    if(includeAnalysisArrayList!=null && includeAnalysisArrayList.size()>0)
                    {
                        // Rebuilds the items with each entry marked unselected before the test
                        // below reads the multi-select's current selection. That test decides
                        // between showing the multi-select and showing its placeholder row.
                        setMultiSelectAnalysis();
                        llincludeAnalysis.setVisibility(View.VISIBLE);
                        llanalysis.setVisibility(View.VISIBLE);
                        llnoanalysis.setVisibility(View.GONE);

                        if (msincludeAnalysis.getSelectedItems() != null && msincludeAnalysis.getSelectedItems().size() > 0) {
                            msincludeAnalysis.setVisibility(View.VISIBLE);
                            rlincludeAnalysis.setVisibility(View.GONE);
                        } else {
                            msincludeAnalysis.setVisibility(View.GONE);
                            rlincludeAnalysis.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        // Checked with no sub-items: the container opens on the empty-message
                        // layout, so the user sees why there is nothing to pick.
                        llincludeAnalysis.setVisibility(View.VISIBLE);
                        llanalysis.setVisibility(View.GONE);
                        llnoanalysis.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    // Unchecking hides all three layouts. The list and any selection stay in
                    // memory, but while the box is unchecked the POST sends formulas[]=0 and
                    // ignores that selection.
                    llincludeAnalysis.setVisibility(View.GONE);
                    llanalysis.setVisibility(View.GONE);
                    llnoanalysis.setVisibility(View.GONE);
                }
            }
        });

        // Same logic as the analysis listener, applied to custom parameters. While unchecked, the
        // POST sends customParameters[]=0 instead of the selected items.
        cbincludeCustomParameters.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener( ) {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked)
                {
                    if(includeCustomParametersArrayList!=null && includeCustomParametersArrayList.size()>0)
                    {
                        // Rebuilds the custom-parameter items unselected before the visibility
                        // test reads the current selection.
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
                    }
                    else
                    {
                        // No custom parameters arrived, so the empty-message layout is shown in
                        // place of the multi-select.
                        llincludeCustomParameters.setVisibility(View.VISIBLE);
                        llcustom.setVisibility(View.GONE);
                        llnocustom.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    llincludeCustomParameters.setVisibility(View.GONE);
                    llcustom.setVisibility(View.GONE);
                    llnocustom.setVisibility(View.GONE);
                }
            }
        });



        txtExport = v.findViewById(R.id.txt_export);
        txtExport.setOnClickListener(this);

        txtEmail = v.findViewById(R.id.txt_email);
        // Export and Email share one onClick branch structure: node resolution, then the
        // validation checks, then the request.
        txtEmail.setOnClickListener(this);


        // The only place the load chain starts. Without a connection, none of the spinner lists,
        // parameter lists or wheel arrays are ever built.
        if (Common.isNetworkConnected(getActivity())) {
            apiGetSpinnerItems();
        } else {
            Toast.makeText(getActivity(), "Check Your Internet Connection!!", Toast.LENGTH_SHORT).show();
        }

        return v;
    }

    /**
     * Third step of the load chain, started from the finally block in apiCallForParameters. It
     * parses 'primary' into the four checkbox settings, 'selectOptions' into duration, format and
     * per-duration date ranges, and 'subItems' into the analysis and custom-parameter lists. It
     * then fills the wheel arrays and checkbox defaults, and its finally block calls PDialogHide
     * to end the chain.
     */
    private void apiGetOtherDetails() {

        primaryArrayList = new ArrayList<Primary>();
        selectOptions = new ArrayList<SelectOption>();
        // A GET with no body. The Authorization header comes from getHeaders in the anonymous
        // subclass below, which Volley calls at send time.
        JsonObjectRequest jsonObjReqTokenData = new JsonObjectRequest(Request.Method.GET,
                AppUrl.OnlineWheelUrlGet,
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.d("ResponseDataWheel>>", response.toString());
                try {
                    // Any JSONException, such as a missing required key or a non-numeric optgroup,
                    // jumps to the catch. That skips the rest of the parsing, including
                    // SetDurations, SetFormat and SetCheckBoxes, so the wheel taps then do
                    // nothing.
                    if (response != null) {
                        if (response.has("success")) {
                            int strSuccess = response.getInt("success");
                            // Only success == 1 is parsed. Any other success value builds nothing
                            // and just reaches the finally block.
                            if (strSuccess == 1) {
                                JSONObject responseObj = response.getJSONObject("parameters");
                                if (responseObj != null) {
                                    // getJSONObject throws when a key is absent instead of
                                    // returning null, so the != null guards here never catch a
                                    // missing section. A response without 'primary' or any of its
                                    // four children ends the parse in the catch.
                                    JSONObject primaryJson = responseObj.getJSONObject("primary");
                                    Log.d("report primary>>", primaryJson.toString());

                                    // All four checkbox blocks read the same shape: label and
                                    // label_name directly, then the first element of app_api for
                                    // the input fields. label, label_name, input_type and
                                    // input_name use plain getString, so they are required. The
                                    // other fields are set only when present and non-empty.
                                    JSONObject objincludeBalances = primaryJson.getJSONObject("includeBalances");
                                    if (objincludeBalances != null) {
                                        includeBalances = new Primary();
                                        includeBalances.setKey("includeBalances");

                                        // An empty label is skipped, leaving that field of the
                                        // Primary unset.
                                        if (!objincludeBalances.getString("label").isEmpty()) {
                                            includeBalances.setLabel(objincludeBalances.getString("label"));
                                        }
                                        if (!objincludeBalances.getString("label_name").isEmpty()) {
                                            includeBalances.setLabel_name(objincludeBalances.getString("label_name"));
                                        }
                                        // Only element 0 of app_api is read; any further elements
                                        // are ignored.
                                        if (objincludeBalances.getJSONArray("app_api") != null && objincludeBalances.getJSONArray("app_api").length() > 0) {
                                            JSONObject inputJson = objincludeBalances.getJSONArray("app_api").getJSONObject(0);
                                            if (!inputJson.getString("input_type").isEmpty()) {
                                                includeBalances.setInput_type(inputJson.getString("input_type"));
                                            }
                                            if (!inputJson.getString("input_name").isEmpty()) {
                                                includeBalances.setInput_name(inputJson.getString("input_name"));
                                            }
                                            // The optional fields are guarded by has(), so their
                                            // absence is not an error, unlike input_type and
                                            // input_name just above.
                                            if (inputJson.has("indexNameForSelect"))
                                                if (!inputJson.getString("indexNameForSelect").isEmpty()) {
                                                    includeBalances.setIndexNameForSelect(inputJson.getString("indexNameForSelect"));
                                                }
                                            if (inputJson.has("input_required"))
                                                if (!inputJson.getString("input_required").isEmpty()) {
                                                    includeBalances.setInput_required(inputJson.getString("input_required"));
                                                }
                                            if (inputJson.has("input_extraAttributes"))
                                                if (!inputJson.getString("input_extraAttributes").isEmpty()) {
                                                    includeBalances.setInput_extraAttributes(inputJson.getString("input_extraAttributes"));
                                                }
                                            if (inputJson.has("input_value"))
                                                if (!inputJson.getString("input_value").isEmpty()) {
                                                    // input_value is what the POST sends for this box
                                                    // when it is checked.
                                                    includeBalances.setInput_value(inputJson.getString("input_value"));
                                                }
                                            if (inputJson.has("input_checked"))
                                                if (!inputJson.getString("input_checked").isEmpty()) {
                                                    // input_checked holds the server's default state.
                                                    // SetCheckBoxes ticks the box only when the value
                                                    // equals "checked".
                                                    includeBalances.setInput_checked(inputJson.getString("input_checked"));
                                                }
                                            if (inputJson.has("input_labelContent"))
                                                if (!inputJson.getString("input_labelContent").isEmpty()) {
                                                    // input_labelContent becomes the checkbox text in
                                                    // SetCheckBoxes.
                                                    includeBalances.setInput_labelContent(inputJson.getString("input_labelContent"));
                                                }
                                            if (inputJson.has("onCheckContentIndex"))
                                                if (!inputJson.getString("onCheckContentIndex").isEmpty()) {
                                                    includeBalances.setOnCheckContentIndex(inputJson.getString("onCheckContentIndex"));
                                                }


                                        }
                                    }

                                    // Parsed exactly like includeBalances; its input_value feeds
                                    // the addBorders field of the POST.
                                    JSONObject objaddBorders = primaryJson.getJSONObject("addBorders");
                                    if (objaddBorders != null) {
                                        addBorders = new Primary();
                                        addBorders.setKey("addBorders");

                                        if (!objaddBorders.getString("label").isEmpty()) {
                                            addBorders.setLabel(objaddBorders.getString("label"));
                                        }
                                        if (!objaddBorders.getString("label_name").isEmpty()) {
                                            addBorders.setLabel_name(objaddBorders.getString("label_name"));
                                        }
                                        if (objaddBorders.getJSONArray("app_api") != null && objaddBorders.getJSONArray("app_api").length() > 0) {
                                            JSONObject inputJson = objaddBorders.getJSONArray("app_api").getJSONObject(0);
                                            if (!inputJson.getString("input_type").isEmpty()) {
                                                addBorders.setInput_type(inputJson.getString("input_type"));
                                            }
                                            if (!inputJson.getString("input_name").isEmpty()) {
                                                addBorders.setInput_name(inputJson.getString("input_name"));
                                            }
                                            if (inputJson.has("indexNameForSelect"))
                                                if (!inputJson.getString("indexNameForSelect").isEmpty()) {
                                                    addBorders.setIndexNameForSelect(inputJson.getString("indexNameForSelect"));
                                                }
                                            if (inputJson.has("input_required"))
                                                if (!inputJson.getString("input_required").isEmpty()) {
                                                    addBorders.setInput_required(inputJson.getString("input_required"));
                                                }
                                            if (inputJson.has("input_extraAttributes"))
                                                if (!inputJson.getString("input_extraAttributes").isEmpty()) {
                                                    addBorders.setInput_extraAttributes(inputJson.getString("input_extraAttributes"));
                                                }
                                            if (inputJson.has("input_value"))
                                                if (!inputJson.getString("input_value").isEmpty()) {
                                                    addBorders.setInput_value(inputJson.getString("input_value"));
                                                }
                                            if (inputJson.has("input_checked"))
                                                if (!inputJson.getString("input_checked").isEmpty()) {
                                                    addBorders.setInput_checked(inputJson.getString("input_checked"));
                                                }
                                            if (inputJson.has("input_labelContent"))
                                                if (!inputJson.getString("input_labelContent").isEmpty()) {
                                                    addBorders.setInput_labelContent(inputJson.getString("input_labelContent"));
                                                }
                                            if (inputJson.has("onCheckContentIndex"))
                                                if (!inputJson.getString("onCheckContentIndex").isEmpty()) {
                                                    addBorders.setOnCheckContentIndex(inputJson.getString("onCheckContentIndex"));
                                                }


                                        }
                                    }

                                    // Same parsing again. Its input_value becomes the
                                    // includeAnalysis flag, and its default state can tick
                                    // cbincludeAnalysis.
                                    JSONObject objincludeAnalysis = primaryJson.getJSONObject("includeAnalysis");
                                    if (objincludeAnalysis != null) {
                                        includeAnalysis = new Primary();
                                        includeAnalysis.setKey("includeAnalysis");

                                        if (!objincludeAnalysis.getString("label").isEmpty()) {
                                            includeAnalysis.setLabel(objincludeAnalysis.getString("label"));
                                        }
                                        if (!objincludeAnalysis.getString("label_name").isEmpty()) {
                                            includeAnalysis.setLabel_name(objincludeAnalysis.getString("label_name"));
                                        }
                                        if (objincludeAnalysis.getJSONArray("app_api") != null && objincludeAnalysis.getJSONArray("app_api").length() > 0) {
                                            JSONObject inputJson = objincludeAnalysis.getJSONArray("app_api").getJSONObject(0);
                                            if (!inputJson.getString("input_type").isEmpty()) {
                                                includeAnalysis.setInput_type(inputJson.getString("input_type"));
                                            }
                                            if (!inputJson.getString("input_name").isEmpty()) {
                                                includeAnalysis.setInput_name(inputJson.getString("input_name"));
                                            }
                                            if (inputJson.has("indexNameForSelect"))
                                                if (!inputJson.getString("indexNameForSelect").isEmpty()) {
                                                    includeAnalysis.setIndexNameForSelect(inputJson.getString("indexNameForSelect"));
                                                }
                                            if (inputJson.has("input_required"))
                                                if (!inputJson.getString("input_required").isEmpty()) {
                                                    includeAnalysis.setInput_required(inputJson.getString("input_required"));
                                                }
                                            if (inputJson.has("input_extraAttributes"))
                                                if (!inputJson.getString("input_extraAttributes").isEmpty()) {
                                                    includeAnalysis.setInput_extraAttributes(inputJson.getString("input_extraAttributes"));
                                                }
                                            if (inputJson.has("input_value"))
                                                if (!inputJson.getString("input_value").isEmpty()) {
                                                    includeAnalysis.setInput_value(inputJson.getString("input_value"));
                                                }
                                            if (inputJson.has("input_checked"))
                                                if (!inputJson.getString("input_checked").isEmpty()) {
                                                    includeAnalysis.setInput_checked(inputJson.getString("input_checked"));
                                                }
                                            if (inputJson.has("input_labelContent"))
                                                if (!inputJson.getString("input_labelContent").isEmpty()) {
                                                    includeAnalysis.setInput_labelContent(inputJson.getString("input_labelContent"));
                                                }
                                            if (inputJson.has("onCheckContentIndex"))
                                                if (!inputJson.getString("onCheckContentIndex").isEmpty()) {
                                                    includeAnalysis.setOnCheckContentIndex(inputJson.getString("onCheckContentIndex"));
                                                }


                                        }
                                    }


                                    // Same parsing. Its input_value is sent as includeCustomPara,
                                    // and its default state can tick cbincludeCustomParameters.
                                    JSONObject objincludeCustomParameters = primaryJson.getJSONObject("includeCustomParameters");
                                    if (objincludeCustomParameters != null) {
                                        includeCustomParameters = new Primary();
                                        includeCustomParameters.setKey("includeCustomParameters");

                                        if (!objincludeCustomParameters.getString("label").isEmpty()) {
                                            includeCustomParameters.setLabel(objincludeCustomParameters.getString("label"));
                                        }
                                        if (!objincludeCustomParameters.getString("label_name").isEmpty()) {
                                            includeCustomParameters.setLabel_name(objincludeCustomParameters.getString("label_name"));
                                        }
                                        if (objincludeCustomParameters.getJSONArray("app_api") != null && objincludeCustomParameters.getJSONArray("app_api").length() > 0) {
                                            JSONObject inputJson = objincludeCustomParameters.getJSONArray("app_api").getJSONObject(0);
                                            if (!inputJson.getString("input_type").isEmpty()) {
                                                includeCustomParameters.setInput_type(inputJson.getString("input_type"));
                                            }
                                            if (!inputJson.getString("input_name").isEmpty()) {
                                                includeCustomParameters.setInput_name(inputJson.getString("input_name"));
                                            }
                                            if (inputJson.has("indexNameForSelect"))
                                                if (!inputJson.getString("indexNameForSelect").isEmpty()) {
                                                    includeCustomParameters.setIndexNameForSelect(inputJson.getString("indexNameForSelect"));
                                                }
                                            if (inputJson.has("input_required"))
                                                if (!inputJson.getString("input_required").isEmpty()) {
                                                    includeCustomParameters.setInput_required(inputJson.getString("input_required"));
                                                }
                                            if (inputJson.has("input_extraAttributes"))
                                                if (!inputJson.getString("input_extraAttributes").isEmpty()) {
                                                    includeCustomParameters.setInput_extraAttributes(inputJson.getString("input_extraAttributes"));
                                                }
                                            if (inputJson.has("input_value"))
                                                if (!inputJson.getString("input_value").isEmpty()) {
                                                    includeCustomParameters.setInput_value(inputJson.getString("input_value"));
                                                }
                                            if (inputJson.has("input_checked"))
                                                if (!inputJson.getString("input_checked").isEmpty()) {
                                                    includeCustomParameters.setInput_checked(inputJson.getString("input_checked"));
                                                }
                                            if (inputJson.has("input_labelContent"))
                                                if (!inputJson.getString("input_labelContent").isEmpty()) {
                                                    includeCustomParameters.setInput_labelContent(inputJson.getString("input_labelContent"));
                                                }
                                            if (inputJson.has("onCheckContentIndex"))
                                                if (!inputJson.getString("onCheckContentIndex").isEmpty()) {
                                                    includeCustomParameters.setOnCheckContentIndex(inputJson.getString("onCheckContentIndex"));
                                                }


                                        }
                                    }




                                    // selectOptions itself is required, since getJSONObject throws
                                    // without it. Each group inside it is optional, because of the
                                    // has() checks.
                                    JSONObject selectOptionsJson = responseObj.getJSONObject("selectOptions");
                                    Log.d("report select Option>>",selectOptionsJson.toString());

                                    if (selectOptionsJson.has("duration")) {
                                        // This guard cannot catch a wrong type: a 'duration' value
                                        // that is not an object makes getJSONObject throw.
                                        if (selectOptionsJson.getJSONObject("duration") != null) {
                                            JSONObject sectionJson = selectOptionsJson.getJSONObject("duration");

                                            durations = new SelectOption();
                                            durations.setKey("duration");

                                            if (sectionJson.has("name")) {
                                                if (!sectionJson.getString("name").isEmpty()) {
                                                    durations.setName(sectionJson.getString("name"));
                                                }
                                            }

                                            if (sectionJson.has("label")) {
                                                if (!sectionJson.getString("label").isEmpty()) {
                                                    durations.setLabel(sectionJson.getString("label"));
                                                }
                                            }

                                            if (sectionJson.has("options")) {
                                                if (sectionJson.getJSONObject("options") != null) {
                                                    JSONObject optionsJson = sectionJson.getJSONObject("options");


                                                    // Options are appended in the order the keys
                                                    // iterator yields them. SetDurations copies display
                                                    // names in that same order, so wheel position i
                                                    // always selects option i.
                                                    optionsArrayList = new ArrayList<Options>();
                                                    Iterator<String> optionKeys = optionsJson.keys();
                                                    // looping through All Keys
                                                    while (optionKeys.hasNext()) {
                                                        JSONObject optionJson = optionsJson.getJSONObject(optionKeys.next());
                                                        // Parsing Data
                                                        if (optionJson != null) {
                                                            Options options = new Options();

                                                            // display_name, value, selected and optgroup are all
                                                            // required per option, because getString throws on a
                                                            // missing key. optgroup is tested as a string but
                                                            // stored with getInt, so a non-numeric value throws
                                                            // and ends the whole parse.
                                                            if (!optionJson.getString("display_name").isEmpty()) {
                                                                options.setDisplay_name(optionJson.getString("display_name"));
                                                            }

                                                            if (!optionJson.getString("value").isEmpty()) {
                                                                options.setValue(optionJson.getString("value"));
                                                            }
                                                            if (!optionJson.getString("selected").isEmpty()) {
                                                                options.setSelected(optionJson.getString("selected"));
                                                            }
                                                            if (!optionJson.getString("optgroup").isEmpty()) {
                                                                options.setOptgroup(optionJson.getInt("optgroup"));
                                                            }

                                                            optionsArrayList.add(options);
                                                        }
                                                    }
                                                    // Logs how many duration options were parsed.
                                                    Log.e("select2 size", " " + optionsArrayList.size());
                                                    durations.setOptions(optionsArrayList);
                                                }

                                            }
                                        }
                                    }

                                    // Parsed like duration. Its options feed SetFormat and,
                                    // through the wheel position, strFormat.
                                    if (selectOptionsJson.has("format")) {
                                        if (selectOptionsJson.getJSONObject("format") != null) {
                                            JSONObject sectionJson = selectOptionsJson.getJSONObject("format");
                                            format = new SelectOption();

                                            format.setKey("format");

                                            if (sectionJson.has("name")) {
                                                if (!sectionJson.getString("name").isEmpty()) {
                                                    format.setName(sectionJson.getString("name"));
                                                }
                                            }

                                            if (sectionJson.has("label")) {
                                                if (!sectionJson.getString("label").isEmpty()) {
                                                    format.setLabel(sectionJson.getString("label"));
                                                }
                                            }

                                            if (sectionJson.has("options")) {
                                                if (sectionJson.getJSONObject("options") != null) {
                                                    JSONObject optionsJson = sectionJson.getJSONObject("options");


                                                    optionsArrayList = new ArrayList<Options>();
                                                    Iterator<String> optionKeys = optionsJson.keys();
                                                    // looping through All Keys
                                                    while (optionKeys.hasNext()) {
                                                        JSONObject optionJson = optionsJson.getJSONObject(optionKeys.next());
                                                        // Parsing Data
                                                        if (optionJson != null) {
                                                            Options options = new Options();

                                                            if (!optionJson.getString("display_name").isEmpty()) {
                                                                options.setDisplay_name(optionJson.getString("display_name"));
                                                            }

                                                            if (!optionJson.getString("value").isEmpty()) {
                                                                options.setValue(optionJson.getString("value"));
                                                            }
                                                            if (!optionJson.getString("selected").isEmpty()) {
                                                                options.setSelected(optionJson.getString("selected"));
                                                            }
                                                            if (!optionJson.getString("optgroup").isEmpty()) {
                                                                options.setOptgroup(optionJson.getInt("optgroup"));
                                                            }

                                                            optionsArrayList.add(options);
                                                        }
                                                    }
                                                    Log.e("select3 format size", " " + optionsArrayList.size());
                                                    format.setOptions(optionsArrayList);
                                                }

                                            }
                                        }
                                    }

                                    // 'dateRange' holds one entry per duration value. Each entry's
                                    // key is kept on its SelectOption so SetDateRange can match it
                                    // to the chosen duration. Example: if a duration option has
                                    // value D, the entry stored under key D supplies the
                                    // date-range wheel once D is picked.
                                    if (selectOptionsJson.has("dateRange")) {
                                        if (selectOptionsJson.getJSONObject("dateRange") != null) {
                                            dateRanges = new ArrayList<SelectOption>();
                                            JSONObject sectionJson = selectOptionsJson.getJSONObject("dateRange");

                                            Iterator<String> entryKeys = sectionJson.keys();
                                            // looping through All Keys
                                            while (entryKeys.hasNext()) {
                                                String entryKey = entryKeys.next();

                                                // Every entry must be a JSON object; any other value
                                                // throws and ends the parse.
                                                JSONObject entryJson = sectionJson.getJSONObject(entryKey);
                                                // Parsing Data
                                                if (entryJson != null) {

                                                    SelectOption selectOption = new SelectOption();

                                                    selectOption.setKey(entryKey);

                                                    if (entryJson.has("name")) {
                                                        if (!entryJson.getString("name").isEmpty()) {
                                                            selectOption.setName(entryJson.getString("name"));
                                                        }
                                                    }

                                                    if (entryJson.has("label")) {
                                                        if (!entryJson.getString("label").isEmpty()) {
                                                            selectOption.setLabel(entryJson.getString("label"));
                                                        }
                                                    }

                                                    if (entryJson.has("options")) {
                                                        if (entryJson.getJSONObject("options") != null) {
                                                            JSONObject optionsJson = entryJson.getJSONObject("options");


                                                            // A fresh options list per entry, so each
                                                            // SelectOption keeps its own list even though the
                                                            // field is reused.
                                                            optionsArrayList = new ArrayList<Options>();
                                                            Iterator<String> optionKeys = optionsJson.keys();
                                                            // looping through All Keys
                                                            while (optionKeys.hasNext()) {
                                                                JSONObject optionJson = optionsJson.getJSONObject(optionKeys.next());
                                                                // Parsing Data
                                                                if (optionJson != null) {
                                                                    Options options = new Options();

                                                                    if (!optionJson.getString("display_name").isEmpty()) {
                                                                        options.setDisplay_name(optionJson.getString("display_name"));
                                                                    }

                                                                    if (!optionJson.getString("value").isEmpty()) {
                                                                        options.setValue(optionJson.getString("value"));
                                                                    }
                                                                    if (!optionJson.getString("selected").isEmpty()) {
                                                                        options.setSelected(optionJson.getString("selected"));
                                                                    }
                                                                    if (!optionJson.getString("optgroup").isEmpty()) {
                                                                        options.setOptgroup(optionJson.getInt("optgroup"));
                                                                    }

                                                                    optionsArrayList.add(options);
                                                                }
                                                            }
                                                            selectOption.setOptions(optionsArrayList);

                                                        }

                                                    }
                                                    // Entries are added even without an 'options'
                                                    // object. SetDateRange can then match the key, but
                                                    // it leaves the date-range array as it was.
                                                    dateRanges.add(selectOption);
                                                }
                                            }
                                            // Logs how many date-range entries were parsed.
                                            Log.e("select1 size", " " + dateRanges.size());
                                        }
                                    }

                                    //getting subItems
                                    JSONObject subItemsJson = responseObj.getJSONObject("subItems");
                                    Log.d("report select Option>>",subItemsJson.toString());

                                    // The instanceof test skips the section when the server sends
                                    // another type, such as an array, leaving
                                    // includeAnalysisArrayList null. The checkbox listener then
                                    // shows the empty-message layout.
                                    if (subItemsJson.has("includeAnalysis")) {
                                        if (subItemsJson.get("includeAnalysis") != null && subItemsJson.get("includeAnalysis") instanceof JSONObject) {
                                            includeAnalysisArrayList = new ArrayList<Parameters>();
                                            JSONObject sectionJson = subItemsJson.getJSONObject("includeAnalysis");

                                            Iterator<String> entryKeys = sectionJson.keys();
                                            // looping through All Keys
                                            while (entryKeys.hasNext()) {
                                                String entryKey = entryKeys.next();

                                                JSONObject entryJson = sectionJson.getJSONObject(entryKey);
                                                // Parsing Data
                                                if (entryJson != null) {

                                                    Parameters parameters = new Parameters();

                                                    // Each sub-item reads only the first app_api
                                                    // element. input_labelContent serves as every name
                                                    // field, and input_value, read as an int, serves as
                                                    // both id and the value posted as formulas[i].
                                                    parameters.setName(entryJson.getJSONArray("app_api").getJSONObject(0).getString("input_labelContent"));
                                                    parameters.setValue(entryJson.getJSONArray("app_api").getJSONObject(0).getInt("input_value"));
                                                    parameters.setId(entryJson.getJSONArray("app_api").getJSONObject(0).getInt("input_value"));
                                                    parameters.setShort_name(entryJson.getJSONArray("app_api").getJSONObject(0).getString("input_labelContent"));
                                                    parameters.setFull_name(entryJson.getJSONArray("app_api").getJSONObject(0).getString("input_labelContent"));

                                                    includeAnalysisArrayList.add(parameters);

                                                    Log.e("parameter size", " " + includeAnalysisArrayList.size());

                                                    // The multi-select is rebuilt after every added
                                                    // item. Only the last rebuild, which holds all the
                                                    // items, remains.
                                                    if (includeAnalysisArrayList.size() > 0) {
                                                        setMultiSelectAnalysis();
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    // Parsed like includeAnalysis; its values are posted as
                                    // customParameters[i].
                                    if (subItemsJson.has("includeCustomParameters")) {
                                        if (subItemsJson.get("includeCustomParameters") != null && subItemsJson.get("includeCustomParameters") instanceof JSONObject) {
                                            includeCustomParametersArrayList = new ArrayList<Parameters>();
                                            JSONObject sectionJson = subItemsJson.getJSONObject("includeCustomParameters");

                                            Iterator<String> entryKeys = sectionJson.keys();
                                            // looping through All Keys
                                            while (entryKeys.hasNext()) {
                                                String entryKey = entryKeys.next();

                                                JSONObject entryJson = sectionJson.getJSONObject(entryKey);
                                                // Parsing Data
                                                if (entryJson != null) {

                                                    Parameters parameters = new Parameters();

                                                    // Same field mapping as the analysis sub-items:
                                                    // label content for the names, input_value for id
                                                    // and value.
                                                    parameters.setName(entryJson.getJSONArray("app_api").getJSONObject(0).getString("input_labelContent"));
                                                    parameters.setValue(entryJson.getJSONArray("app_api").getJSONObject(0).getInt("input_value"));
                                                    parameters.setId(entryJson.getJSONArray("app_api").getJSONObject(0).getInt("input_value"));
                                                    parameters.setShort_name(entryJson.getJSONArray("app_api").getJSONObject(0).getString("input_labelContent"));
                                                    parameters.setFull_name(entryJson.getJSONArray("app_api").getJSONObject(0).getString("input_labelContent"));

                                                    includeCustomParametersArrayList.add(parameters);

                                                    Log.e("parameter size", " " + includeCustomParametersArrayList.size());

                                                    if (includeCustomParametersArrayList.size() > 0) {
                                                        setMultiSelectincludeCustomParameters();
                                                    }
                                                }
                                            }
                                        }


                                    }


                                    // The wheel arrays and checkbox defaults are set last.
                                    // SetCheckBoxes may call setChecked(true), which fires the
                                    // analysis and custom-parameter listeners, and those read the
                                    // sub-item lists built above.
                                    SetDurations();
                                    SetFormat();
                                    SetCheckBoxes();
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
                    Log.e("exception", " ");
                } finally {
                    // PDialogHide here closes the dialog opened in apiGetSpinnerItems, on every
                    // success-listener path of the last step, parse failures included.
                    Common.PDialogHide();
                }
            }
        }, new Response.ErrorListener() {

            // Volley calls this for transport failures and non-2xx replies. 401 logs out as above;
            // 404 and 500 get their own messages, and any other code gets "Not Acceptable". No
            // network response at all, such as a timeout, gets "Any Server error". A response
            // whose data is null matches neither branch.
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    VolleyLog.d("ResponseData>>", "Error: " + error.getMessage());
                    NetworkResponse response = error.networkResponse;
                    if (response != null) {
                        if (response.data != null) {
                            switch (response.statusCode) {
                                case 401:
                                    Log.e("401", "401" + error);
                                    Common.PDialogHide();
                                    getActivity().stopService(new Intent(getActivity(), LoginTokenRefreshService.class));
                                    mSharedPreference.logoutUser();
                                    break;
                                case 404:
                                    Log.e("404", "404" + error);
                                    Common.PDialogHide();
                                    dialogFinish("Not Found");
                                    break;
                                case 500:
                                    Log.e("500", "500" + error);
                                    Common.PDialogHide();
                                    dialogFinish("Any Server error");
                                    break;
                                default:
                                    Log.e("406", "Other " + error);
                                    Common.PDialogHide();
                                    dialogFinish("Not Acceptable");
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
            // Every request in this class sends the same bearer token, read from SharedPreference
            // when Volley builds the headers.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Bearer " + mSharedPreference.getCOMPANY_TOKEN());
                return params;
            }

        };
        // A 30000 ms initial timeout with Volley's default retry count and backoff.
        // DefaultRetryPolicy grows the timeout by timeout times the multiplier per retry. With the
        // library defaults of one retry and multiplier 1, the retry gets 60000 ms.
        jsonObjReqTokenData.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
// Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReqTokenData, "tag_get_token_data");
    }

    /**
     * Copies the duration options' display names into the wheel array in list order. It leaves the
     * array null when durations has no options, and the duration tap then does nothing.
     */
    private void SetDurations() {
        if (durations.getOptions() != null) {
            arrayListDurationSelect = new String[durations.getOptions().size()];

            for (int i = 0; i < durations.getOptions().size(); i++) {
                Options options = durations.getOptions().get(i);

                arrayListDurationSelect[i] = options.getDisplay_name();
            }
        }

    }

    /**
     * Same as SetDurations, for the format wheel; position i in the array maps to format option i.
     */
    private void SetFormat() {
        if (format.getOptions() != null) {
            arrayListFormatSelect = new String[format.getOptions().size()];

            for (int i = 0; i < format.getOptions().size(); i++) {
                Options options = format.getOptions().get(i);

                arrayListFormatSelect[i] = options.getDisplay_name();
            }
        }

    }

    /**
     * Builds the parameter multi-select from parametersArrayList. Each item's id is its index in
     * that list, which is what lets the POST builders map a selected id back to the parameter's
     * value. The listener is empty because selections are read later through getSelectedIds and
     * getSelectedItems.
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

        // setItems is skipped for an empty list, so the multi-select keeps whatever items it held
        // before.
        if (listParameters != null && listParameters.size() > 0) {

            msSelectParameters.setItems(listParameters, -1, new SpinnerListener() {
                @Override
                public void onItemsSelected(List<KeyPairBoolData> items) {

                }
            });
        }
    }

    /**
     * Same construction for analysis formulas: item ids are positions in includeAnalysisArrayList,
     * and the POST reads them back as indexes.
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
     * Same construction for custom parameters: item ids are positions in
     * includeCustomParametersArrayList.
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
     * Applies the server's label and default to each checkbox whose settings parsed. Boxes are
     * only ever checked here, never unchecked, so a default other than "checked" keeps the
     * layout's initial state. Ticking the analysis or custom box fires its listener at once.
     */
    private void SetCheckBoxes() {

        if(includeAnalysis!=null)
        {
            cbincludeAnalysis.setText(includeAnalysis.getInput_labelContent());

            // Only the exact string "checked" counts; any other value, including a different case,
            // leaves the box as it is.
            if(includeAnalysis.getInput_checked()!=null && includeAnalysis.getInput_checked().equals("checked"))
            {
                cbincludeAnalysis.setChecked(true);
            }
        }

        if(includeCustomParameters!=null)
        {
            cbincludeCustomParameters.setText(includeCustomParameters.getInput_labelContent());

            if(includeCustomParameters.getInput_checked()!=null && includeCustomParameters.getInput_checked().equals("checked"))
            {
                cbincludeCustomParameters.setChecked(true);
            }
        }

        if(addBorders!=null)
        {
            cbaddBorders.setText(addBorders.getInput_labelContent());

            if(addBorders.getInput_checked()!=null && addBorders.getInput_checked().equals("checked"))
            {
                cbaddBorders.setChecked(true);
            }
        }

        if(includeBalances!=null)
        {
            cbincludeBalances.setText(includeBalances.getInput_labelContent());

            if(includeBalances.getInput_checked()!=null && includeBalances.getInput_checked().equals("checked"))
            {
                cbincludeBalances.setChecked(true);
            }
        }


    }

    /**
     * Called after a duration pick. It scans dateRanges for the entry whose key equals strDuration
     * and keeps it in dateRange so the wheel position maps into its options. It then rebuilds the
     * array in option order and resets the label. With no matching key, dateRange, the array and
     * the label keep earlier values, while the caller has already reset strDateRange to "NO".
     */
    private void SetDateRange() {
        if (dateRanges != null) {
            for (int i = 0; i < dateRanges.size(); i++) {
                SelectOption selectOption = dateRanges.get(i);

                // getKey was set from the JSON key for every entry in dateRanges, so it is
                // non-null here.
                if (selectOption.getKey().equals(strDuration)) {
                    dateRange = selectOption;

                    if (selectOption.getOptions() != null) {
                        arrayListDateRangeSelect = new String[selectOption.getOptions().size()];

                        for (int j = 0; j < selectOption.getOptions().size(); j++) {
                            Options options = selectOption.getOptions().get(j);

                            arrayListDateRangeSelect[j] = options.getDisplay_name();
                        }
                    }

                    // Resets the label because the previous date-range text may belong to a
                    // different duration.
                    txtSelectDateRange.setText("- Select Date-Range -");
                }
            }
        }

    }

    /**
     * Fills spinner1 from the parsed tree, attaches the cascading listeners and sets the starting
     * state. The starting-state code follows index 0 at each level, which is the "- SELECT -"
     * placeholder built with a null child list, so that code has nothing to descend into.
     */
    private void dataLoad() {
        arraySpin1 = new ArrayList<String>();
        arraySpin2 = new ArrayList<String>();
        arraySpin3 = new ArrayList<String>();
        arraySpin4 = new ArrayList<String>();


        // One name per root entry, in the same order, so spinner1's index equals the index into
        // spin1.
        for (int i = 0; i < spin1.size(); i++) {
            arraySpin1.add(spin1.get(i).getName());
        }

        // Index 0 is the placeholder, so this reads the child list the placeholder was constructed
        // with.
        if (spin1.get(0).getLstSpinnerModals() != null && spin1.get(0).getLstSpinnerModals().size() > 0) {
            for (int i = 0; i < spin1.get(0).getLstSpinnerModals().size(); i++) {
                arraySpin2.add(spin1.get(0).getLstSpinnerModals().get(i).getName());
            }
        }

        // Spinners 2 to 4 start hidden; only the listeners below reveal them.
        if (arraySpin1.size() > 0) {
            spinner1.setItems(arraySpin1);
            spinner2.setVisibility(View.GONE);
            spinner3.setVisibility(View.GONE);
            spinner4.setVisibility(View.GONE);
        }

        // This nested block primes spinner2 to spinner4 and idSp2 to idSp4 from index 0 at each
        // level. It runs only when the placeholder carries children.
        if (arraySpin2.size() > 0) {
            spinner2.setItems(arraySpin2);
            spinner2.setSelectedIndex(0);
            idSp2 = spin1.get(0).getLstSpinnerModals();
            if (idSp2.get(0).getLstSpinnerModals() != null && idSp2.get(0).getLstSpinnerModals().size() > 0) {
                arraySpin3 = new ArrayList<String>();
                for (int i = 0; i < idSp2.get(0).getLstSpinnerModals().size(); i++) {
                    arraySpin3.add(idSp2.get(0).getLstSpinnerModals().get(i).getName());
                }
                Log.e("arraySpin3", " " + arraySpin3.size());
                if (arraySpin3.size() > 0) {

                    idSp3 = idSp2.get(0).getLstSpinnerModals();
                    Log.e("idSp3", " " + idSp3.size());
                    spinner3.setItems(arraySpin3);
                    spinner3.setSelectedIndex(0);

                    if (idSp3.get(0).getLstSpinnerModals() != null && idSp3.get(0).getLstSpinnerModals().size() > 0) {
                        idSp4 = idSp3.get(0).getLstSpinnerModals();
                        arraySpin4 = new ArrayList<String>();
                        for (int i = 0; i < idSp3.get(0).getLstSpinnerModals().size(); i++) {
                            arraySpin4.add(idSp3.get(0).getLstSpinnerModals().get(i).getName());
                        }

                        Log.e("arraySpin4", " " + arraySpin4.size());
                        if (arraySpin4.size() > 0) {
                            idSp4 = idSp3.get(0).getLstSpinnerModals();
                            Log.e("idSp4", " " + idSp4.size());
                            if (arraySpin4.size() == 1) {
                                if (idSp4 != null && idSp4.size() == 1) {
                                    spinner3.setVisibility(View.VISIBLE);
                                }
                            }

                        }
                    } else {
                        if (arraySpin3.size() == 1) {
                            if (idSp3 != null && idSp3.size() == 1) {
                            }
                        }
                    }

                }
            }

        }


        // Selecting a root node hides everything below it, then shows spinner2 with that node's
        // children, starting at index 0. Example: children [- SELECT -, B1, B2] show as three
        // names and become idSp2, and spinner3 stays hidden because index 0 has no children.
        // Choosing the placeholder or a childless node leaves spinner2 hidden.
        spinner1.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {

                spinner2.setVisibility(View.GONE);
                spinner3.setVisibility(View.GONE);
                spinner4.setVisibility(View.GONE);


                // Replaced before filling so names from the previously chosen node do not carry
                // over.
                arraySpin2 = new ArrayList<String>();
                if (spin1.get(position).getLstSpinnerModals() != null && spin1.get(position).getLstSpinnerModals().size() > 0) {
                    for (int i = 0; i < spin1.get(position).getLstSpinnerModals().size(); i++) {
                        arraySpin2.add(spin1.get(position).getLstSpinnerModals().get(i).getName());
                    }
                }

                if (arraySpin2.size() > 0) {
                    spinner2.setVisibility(View.VISIBLE);
                    spinner2.setItems(arraySpin2);
                    spinner2.setSelectedIndex(0);
                    idSp2 = spin1.get(position).getLstSpinnerModals();
                    // Index 0 of the new list is its placeholder, so the deeper levels open only
                    // if the placeholder has children.
                    if (idSp2.get(0).getLstSpinnerModals() != null && idSp2.get(0).getLstSpinnerModals().size() > 0) {
                        arraySpin3 = new ArrayList<String>();
                        for (int i = 0; i < idSp2.get(0).getLstSpinnerModals().size(); i++) {
                            arraySpin3.add(idSp2.get(0).getLstSpinnerModals().get(i).getName());
                        }
                        Log.e("arraySpin3", " " + arraySpin3.size());
                        if (arraySpin3.size() > 0) {

                            idSp3 = idSp2.get(0).getLstSpinnerModals();
                            spinner3.setVisibility(View.VISIBLE);
                            spinner3.setItems(arraySpin3);
                            spinner3.setSelectedIndex(0);
                            Log.e("idSp3", " " + idSp3.size());

                            if (idSp3.get(0).getLstSpinnerModals() != null && idSp3.get(0).getLstSpinnerModals().size() > 0) {
                                idSp4 = idSp3.get(0).getLstSpinnerModals();
                                arraySpin4 = new ArrayList<String>();
                                for (int i = 0; i < idSp3.get(0).getLstSpinnerModals().size(); i++) {
                                    arraySpin4.add(idSp3.get(0).getLstSpinnerModals().get(i).getName());
                                }
                                Log.e("arraySpin4", " " + arraySpin4.size());
                                if (arraySpin4.size() > 0) {
                                    idSp4 = idSp3.get(0).getLstSpinnerModals();
                                    Log.e("idSp4", " " + idSp4.size());

                                }
                            }
                            else {
                                if (arraySpin3.size() == 1) {
                                    if (idSp3 != null && idSp3.size() == 1) {
                                    }

                                }
                            }

                        }
                    }

                }
            }
        });


        // Re-reads idSp2 from spinner1's current index, then shows spinner3 with the chosen node's
        // children. Picking the placeholder at position 0 or a childless node leaves spinners 3
        // and 4 hidden, so Export and Email fall back to the level above.
        spinner2.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                spinner3.setVisibility(View.GONE);
                spinner4.setVisibility(View.GONE);

                // Taking the list from spinner1's selection keeps idSp2 matched to what spinner2
                // is showing.
                idSp2 = spin1.get(spinner1.getSelectedIndex()).getLstSpinnerModals();
                if (idSp2.get(position).getLstSpinnerModals() != null && idSp2.get(position).getLstSpinnerModals().size() > 0) {
                    arraySpin3 = new ArrayList<String>();
                    for (int i = 0; i < idSp2.get(position).getLstSpinnerModals().size(); i++) {
                        arraySpin3.add(idSp2.get(position).getLstSpinnerModals().get(i).getName());
                    }
                    Log.e("arraySpin3", " " + arraySpin3.size());
                    if (arraySpin3.size() > 0) {

                        idSp3 = idSp2.get(position).getLstSpinnerModals();
                        spinner3.setVisibility(View.VISIBLE);
                        spinner3.setItems(arraySpin3);
                        spinner3.setSelectedIndex(0);
                        Log.e("idSp3", " " + idSp3.size());

                        if (idSp3.get(0).getLstSpinnerModals() != null && idSp3.get(0).getLstSpinnerModals().size() > 0) {
                            idSp4 = idSp3.get(0).getLstSpinnerModals();
                            arraySpin4 = new ArrayList<String>();
                            for (int i = 0; i < idSp3.get(0).getLstSpinnerModals().size(); i++) {
                                arraySpin4.add(idSp3.get(0).getLstSpinnerModals().get(i).getName());
                            }
                            Log.e("arraySpin4", " " + arraySpin4.size());
                            if (arraySpin4.size() > 0) {
                                idSp4 = idSp3.get(0).getLstSpinnerModals();
                                Log.e("idSp4", " " + idSp4.size());
                            }

                        }
                        else {
                            if (arraySpin3.size() == 1) {
                                if (idSp3 != null && idSp3.size() == 1) {
                                }

                            }
                        }

                    }

                }
            }
        });

        // The same step one level down: it shows spinner4 with the chosen level-3 node's children.
        // spinner4 has no listener; its index is read only by Export and Email.
        spinner3.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                spinner4.setVisibility(View.GONE);

                // The list behind spinner3 is the child list of the node selected in spinner2.
                idSp3 = idSp2.get(spinner2.getSelectedIndex()).getLstSpinnerModals();
                if (idSp3.get(position).getLstSpinnerModals() != null && idSp3.get(position).getLstSpinnerModals().size() > 0) {
                    arraySpin4 = new ArrayList<String>();
                    for (int i = 0; i < idSp3.get(position).getLstSpinnerModals().size(); i++) {
                        arraySpin4.add(idSp3.get(position).getLstSpinnerModals().get(i).getName());
                    }
                    Log.e("arraySpin4", " " + arraySpin4.size());
                    if (arraySpin4.size() > 0) {

                        idSp4 = idSp3.get(position).getLstSpinnerModals();
                        spinner4.setVisibility(View.VISIBLE);
                        spinner4.setItems(arraySpin4);
                        spinner4.setSelectedIndex(0);
                        Log.e("idSp4", " " + idSp4.size());
                    }

                }
            }
        });


    }


    /**
     * First step of the load chain. It calls PDialogShow, fetches the company's node tree for
     * water devices, converts up to five nested 'children' levels into SpinnerModal lists and
     * calls dataLoad. Its finally block starts apiCallForParameters whether parsing succeeded or
     * threw. Its error listener calls PDialogHide and does not continue the chain.
     */
    private void apiGetSpinnerItems() {
        Common.PDialogShow(getActivity());
        JsonObjectRequest jsonObjReqToken = new JsonObjectRequest(Request.Method.GET,
                AppUrl.OnlineSpinnerUrlGet + mSharedPreference.getCOMPANY_ID() + "/water", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    JSONObject userObject = new JSONObject(response.toString());
                    if (userObject.has("success")) {
                        int strSuccess = userObject.getInt("success");

                        if (strSuccess == 1) {

                            JSONObject jsonPayload = userObject.getJSONObject("payload");
                            // The payload is keyed by the company id as a string, and that entry's
                            // 'children' array holds the top level of the tree.
                            JSONObject jsonCompanyId = jsonPayload.getJSONObject("" + mSharedPreference.getCOMPANY_ID());
                            Log.e("jsonCompanyId>>", jsonCompanyId.toString());

                            JSONArray jsonArraySpin1 = jsonCompanyId.getJSONArray("children");
                            // The root "- SELECT -" entry is added only when at least one
                            // top-level node exists. With none, spin1 stays empty, dataLoad's
                            // spin1.get(0) throws, the catch logs it, and the finally block still
                            // starts the next request.
                            if (jsonArraySpin1 != null && jsonArraySpin1.length() > 0) {
                                spin1.add(new SpinnerModal(null, "- SELECT -", null, null));
                                for (int sp1 = 0; sp1 < jsonArraySpin1.length(); sp1++) {
                                    // A new spin2 per top-level node becomes that node's own child
                                    // list. The same one-list-per-parent pattern repeats for
                                    // spin3, spin4 and spin5 below.
                                    spin2 = new ArrayList<SpinnerModal>();

                                    JSONObject jsonSp1 = jsonArraySpin1.getJSONObject(sp1);
                                    // id, name and parent_id are required on every node at every
                                    // level; getString throws when one is missing.
                                    String idSp1 = jsonSp1.getString("id");
                                    String nameSp1 = jsonSp1.getString("name");
                                    String parentIdSp1 = jsonSp1.getString("parent_id");
                                    Log.e("jsonCompanyId1>>", idSp1);
                                    Log.e("jsonCompanyId1>>", nameSp1);

                                    JSONArray jsonArraySpin2 = jsonSp1.getJSONArray("children");
                                    if (jsonArraySpin2 != null && jsonArraySpin2.length() > 0) {
                                        for (int sp2 = 0; sp2 < jsonArraySpin2.length(); sp2++) {
                                            spin3 = new ArrayList<SpinnerModal>();

                                            JSONObject jsonSp2 = jsonArraySpin2.getJSONObject(sp2);
                                            String idSp2 = jsonSp2.getString("id");
                                            String nameSp2 = jsonSp2.getString("name");
                                            String parentIdSp2 = jsonSp2.getString("parent_id");
                                            Log.e("jsonCompanyId2>>", idSp2);
                                            Log.e("jsonCompanyId2>>", nameSp2);

                                            JSONArray jsonArraySpin3 = jsonSp2.getJSONArray("children");
                                            if (jsonArraySpin3 != null && jsonArraySpin3.length() > 0) {
                                                for (int sp3 = 0; sp3 < jsonArraySpin3.length(); sp3++) {
                                                    spin4 = new ArrayList<SpinnerModal>();

                                                    JSONObject jsonSp3 = jsonArraySpin3.getJSONObject(sp3);
                                                    String idSp3 = jsonSp3.getString("id");
                                                    String nameSp3 = jsonSp3.getString("name");
                                                    String parentIdSp3 = jsonSp3.getString("parent_id");
                                                    Log.e("jsonCompanyId3>>", idSp3);
                                                    Log.e("jsonCompanyId3>>", nameSp3);

                                                    // getJSONArray throws when 'children' is missing, so
                                                    // every node at every level needs the key, even as
                                                    // an empty array. A missing one ends the parse in
                                                    // the catch.
                                                    JSONArray jsonArraySpin4 = jsonSp3.getJSONArray("children");
                                                    {
                                                        if (jsonArraySpin4 != null && jsonArraySpin4.length() > 0) {
                                                            for (int sp4 = 0; sp4 < jsonArraySpin4.length(); sp4++) {
                                                                // A fresh spin5 per level-4 node collects that
                                                                // node's level-5 children.
                                                                spin5 = new ArrayList<SpinnerModal>();

                                                                JSONObject jsonSp4 = jsonArraySpin4.getJSONObject(sp4);
                                                                String idSp4 = jsonSp4.getString("id");
                                                                String nameSp4 = jsonSp4.getString("name");
                                                                String parentIdSp4 = jsonSp4.getString("parent_id");
                                                                Log.e("jsonCompanyId4>>", idSp4);
                                                                Log.e("jsonCompanyId4>>", nameSp4);


                                                                JSONArray jsonArraySpin5 = jsonSp4.getJSONArray("children");
                                                                {
                                                                    if (jsonArraySpin5 != null && jsonArraySpin5.length() > 0) {
                                                                        for (int sp5 = 0; sp5 < jsonArraySpin5.length(); sp5++) {

                                                                            JSONObject jsonSp5 = jsonArraySpin5.getJSONObject(sp5);
                                                                            String idSp5 = jsonSp5.getString("id");
                                                                            String nameSp5 = jsonSp5.getString("name");
                                                                            String parentIdSp5 = jsonSp5.getString("parent_id");
                                                                            Log.e("jsonCompanyId5>>", idSp5);
                                                                            Log.e("jsonCompanyId5>>", nameSp5);

                                                                            JSONArray jsonArraySpin6 = jsonSp5.getJSONArray("children");
                                                                            {
                                                                                // At level five only childless entries are kept. An
                                                                                // entry whose own 'children' array has items is
                                                                                // skipped, and nothing below it is read. Unlike the
                                                                                // other levels, spin5 gets no "- SELECT -" entry.
                                                                                if (jsonArraySpin6 == null || jsonArraySpin6.length() <= 0) {

                                                                                    spin5.add(new SpinnerModal(idSp5, nameSp5, parentIdSp5, null));
                                                                                }
                                                                            }
                                                                        }

                                                                        if (sp4 == 0)
                                                                            spin4.add(new SpinnerModal(null, "- SELECT -", null, null));

                                                                        // A level-4 node keeps its spin5 even when every
                                                                        // level-5 child was filtered out, leaving an empty
                                                                        // but non-null list.
                                                                        spin4.add(new SpinnerModal(idSp4, nameSp4, parentIdSp4, spin5));
                                                                    } else {
                                                                        if (sp4 == 0)
                                                                            spin4.add(new SpinnerModal(null, "- SELECT -", null, null));

                                                                        // A level-4 node with no children carries null as
                                                                        // its child list.
                                                                        spin4.add(new SpinnerModal(idSp4, nameSp4, parentIdSp4, null));
                                                                    }
                                                                }


                                                            }

                                                            if (sp3 == 0)
                                                                spin3.add(new SpinnerModal(null, "- SELECT -", null, null));

                                                            // A level-3 node with children carries its spin4,
                                                            // whose first entry is the placeholder.
                                                            spin3.add(new SpinnerModal(idSp3, nameSp3, parentIdSp3, spin4));

                                                        } else {
                                                            if (sp3 == 0)
                                                                spin3.add(new SpinnerModal(null, "- SELECT -", null, null));

                                                            spin3.add(new SpinnerModal(idSp3, nameSp3, parentIdSp3, null));
                                                        }
                                                    }
                                                }

                                                // Each level gets its "- SELECT -" entry while its
                                                // first sibling (index 0) is processed, whether or
                                                // not that sibling has children. The same pattern
                                                // is used for spin3 and spin4 above.
                                                if (sp2 == 0)
                                                    spin2.add(new SpinnerModal(null, "- SELECT -", null, null));

                                                // A level-2 node with children carries its spin3; a
                                                // childless one carries null in the branch below.
                                                spin2.add(new SpinnerModal(idSp2, nameSp2, parentIdSp2, spin3));
                                            } else {
                                                if (sp2 == 0)
                                                    spin2.add(new SpinnerModal(null, "- SELECT -", null, null));

                                                spin2.add(new SpinnerModal(idSp2, nameSp2, parentIdSp2, null));
                                            }
                                        }

                                        // A root node with children carries its spin2. A childless
                                        // one carries null, which the spinner1 listener treats as
                                        // nothing to show.
                                        spin1.add(new SpinnerModal(idSp1, nameSp1, parentIdSp1, spin2));
                                    } else {

                                        spin1.add(new SpinnerModal(idSp1, nameSp1, parentIdSp1, null));
                                    }
                                }

                            }
                            // Volley delivers responses on the main thread, so dataLoad can touch
                            // the spinners directly once the whole tree is built.
                            dataLoad();


                            // These logs show the root list and only the last lists built for the
                            // deeper levels.
                            Log.e("arraySizesp1", "" + spin1.size());
                            Log.e("arraySizesp2", "" + spin2.size());
                            Log.e("arraySizesp3", "" + spin3.size());
                            Log.e("arraySizesp4", "" + spin4.size());


                        }
                    } else if (response.has("status_code")) {
                        // Reached only when the body has no 'success' key. It reads status_code
                        // from the parsed copy, with the same mapping as the other requests.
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

                } catch (Exception ex) {
                    Log.e("Exception>>", ex.toString());

                } finally {
                    // Continues the chain from finally, so report parameters load even when the
                    // tree failed to parse.
                    apiCallForParameters();
                }
            }

        }, new Response.ErrorListener() {

            // Same status mapping as the other error listeners. Because the chain continues only
            // from the success listener, a failed tree request also leaves the parameters and form
            // options unloaded.
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    VolleyLog.d("ResponsewaterFrag>>", "Error: " + error.getMessage());
                    NetworkResponse response = error.networkResponse;
                    if (response != null) {
                        if (response.data != null) {
                            switch (response.statusCode) {
                                case 401:

                                    Log.e("401", "401" + error);
                                    Common.PDialogHide();
                                    getActivity().stopService(new Intent(getActivity(), LoginTokenRefreshService.class));
                                    mSharedPreference.logoutUser();
                                    break;
                                case 404:

                                    Log.e("404", "404" + error);
                                    Common.PDialogHide();
                                    dialogFinish("Not Found");
                                    break;
                                case 500:

                                    Log.e("500", "500" + error);
                                    Common.PDialogHide();
                                    dialogFinish("Any Server error");
                                    break;
                                default:

                                    Log.e("406", "Other " + error);
                                    Common.PDialogHide();
                                    dialogFinish("Not Acceptable");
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
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Bearer " + mSharedPreference.getCOMPANY_TOKEN());
                return params;
            }

        };
        // Same 30000 ms initial timeout and default retries as the other GETs.
        jsonObjReqToken.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
// Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReqToken, "tag_get_frag_online_water");
    }

    /**
     * Unregisters again in case onPause did not. unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered, and the catch absorbs it.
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
     * Pairs with the registration in onResume, so the receiver reacts only while the fragment is
     * resumed.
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
     * Registers a new receiver on each resume. Because onPause removes it, at most one instance
     * from this fragment is registered at a time.
     */
    @Override
    public void onResume() {
        super.onResume();


        try {
            // Toggles the multi-select views when a spinner is opened
            IntentFilter intentFilterHide = new IntentFilter("android.intent.action.SPIN_OPEN");
            mReceiverSpinOpen = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // A multi-select that holds selections stays visible to show them. One with no
                    // selections gives way to its placeholder row, whose text tap reopens it.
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
            // Registered on the host activity, so the receiver's lifetime follows these lifecycle
            // calls rather than the view's.
            getActivity().registerReceiver(mReceiverSpinOpen, intentFilterHide);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Dispatches taps by view id: three wheel dialogs, three multi-select openers, and the Export
     * and Email actions, which share node resolution and validation.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtSelectDateRange:
                // Null until a duration has been picked and SetDateRange matched an entry, so this
                // tap does nothing before that.
                if (arrayListDateRangeSelect != null) {
                    // The wheel opens at position 0 each time. The chosen position indexes
                    // dateRange's options, which are in the same order as the array.
                    new WheelViewDialog(getActivity())
                            .setTitle("Select Date Range")
                            .setItems(arrayListDateRangeSelect)
                            .setButtonText("OK")
                            .setDialogStyle(Color.parseColor("#000000"))
                            .setCount(3)
                            .setSelection(0)
                            .setOnDialogItemClickListener(new WheelViewDialog.OnDialogItemClickListener() {
                                @Override
                                public void onItemClick(int position, String s) {
                                    txtSelectDateRange.setText(s);
                                    // dateRange is the entry SetDateRange matched for the current
                                    // duration, so this position maps into the options the array
                                    // was built from.
                                    strDateRange = dateRange.getOptions().get(position).getValue();
                                }
                            })
                            .show();
                }
                break;

            case R.id.txtSelectDuration:
                // Null when the form options failed to load; the tap then does nothing.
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
                                    // Picking a duration clears any earlier date range, because
                                    // date-range lists are keyed by duration value. SetDateRange
                                    // then loads the list for the new duration.
                                    strDuration = durations.getOptions().get(position).getValue();
                                    strDateRange = "NO";
                                    SetDateRange();
                                }
                            })
                            .show();
                }
                break;
            case R.id.txtSelectFormat:
                // Null when the format group was missing or parsing stopped early.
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
                                    // Stores the option value, not the display name, as strFormat.
                                    strFormat = format.getOptions().get(position).getValue();
                                }
                            })
                            .show();
                }
                break;
            case R.id.txtSelectParameters:
                // Opens the multi-select only when parameters exist and the placeholder row is
                // showing. Otherwise it forces the placeholder back into view, so this tap never
                // opens an empty picker.
                if (parametersArrayList != null && parametersArrayList.size() > 0 && rlSelectParameters.getVisibility() == View.VISIBLE) {
                    msSelectParameters.performClick();
                } else {
                    rlSelectParameters.setVisibility(View.VISIBLE);
                    msSelectParameters.setVisibility(View.GONE);
                }
                break;

            // Resolves the target from the deepest visible spinner. A real entry gives that node's
            // id, and the placeholder at index 0 falls back one level up; a placeholder at the top
            // level falls back to the company id. Example: spinner1 on node A with spinner2
            // visible at index 0 gives A's id, and spinner2 on B gives B's id.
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
                            // spinner1 is on its placeholder with nothing below it, so the company
                            // itself is the target.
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
                // The checks run in this order and stop at the first gap, each with its own toast:
                // node, parameters, duration, format, date range.
                if (strId.equals("NO")) {
                    Toast.makeText(getActivity(), "Please Select Machine.", Toast.LENGTH_SHORT).show();
                } else {
                    // At least one report parameter must be selected, for Export and Email alike.
                    if (msSelectParameters != null && msSelectParameters.getSelectedItems().size() > 0) {
                        if (strDuration.equals("NO")) {
                            Toast.makeText(getActivity(), "Please Select Duration.", Toast.LENGTH_SHORT).show();
                        } else if (strFormat.equals("NO")) {
                            Toast.makeText(getActivity(), "Please Select Format.", Toast.LENGTH_SHORT).show();
                        } else if (strDateRange.equals("NO")) {
                            Toast.makeText(getActivity(), "Please Select Date-Range.", Toast.LENGTH_SHORT).show();
                        } else {
                            if (!strDuration.equals("NO") && !strDateRange.equals("NO") && !strFormat.equals("NO") && !strId.equals("NO")) {
                                // Without storage permission this only triggers the prompt and
                                // returns false. If it is granted, onRequestPermissionsResult
                                // reruns the export from the fields saved above.
                                if (isStoragePermissionGranted()) {
                                    if (Common.isNetworkConnected(getActivity())) {
                                        apiCallForExportExcel(strId, strDuration, strDateRange, strFormat);
                                    }
                                }
                            }

                        }
                    } else {
                        Toast.makeText(getActivity(), "Please Select Parameters.", Toast.LENGTH_SHORT).show();
                    }
                }

                break;

            // Same open-or-reset logic as the parameter opener, for analysis formulas.
            case R.id.txtincludeAnalysis:
                if (includeAnalysisArrayList != null && includeAnalysisArrayList.size() > 0 && rlincludeAnalysis.getVisibility() == View.VISIBLE) {
                    msincludeAnalysis.performClick();
                } else {
                    rlincludeAnalysis.setVisibility(View.VISIBLE);
                    msincludeAnalysis.setVisibility(View.GONE);
                }
                break;

            // Same open-or-reset logic, for custom parameters.
            case R.id.txtincludeCustomParameters:
                if (includeCustomParametersArrayList != null && includeCustomParametersArrayList.size() > 0 && rlincludeCustomParameters.getVisibility() == View.VISIBLE) {
                    msincludeCustomParameters.performClick();
                } else {
                    rlincludeCustomParameters.setVisibility(View.VISIBLE);
                    msincludeCustomParameters.setVisibility(View.GONE);
                }
                break;
            // Resolves the target node exactly as Export does and runs the same checks. It needs
            // no storage permission because nothing is written locally; the reply carries only a
            // message.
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
                // Logs all four values that will be posted.
                Log.e("ExportItems>>", strDuration);
                Log.e("ExportItems>>", strDateRange);
                Log.e("ExportItems>>", strFormat);
                Log.e("ExportItems>>", strId);
                if (strId.equals("NO")) {
                    Toast.makeText(getActivity(), "Please Select Machine.", Toast.LENGTH_SHORT).show();
                } else {
                    if (msSelectParameters != null && msSelectParameters.getSelectedItems().size() > 0) {
                        if (strDuration.equals("NO")) {
                            Toast.makeText(getActivity(), "Please Select Duration.", Toast.LENGTH_SHORT).show();
                        } else if (strFormat.equals("NO")) {
                            Toast.makeText(getActivity(), "Please Select Format.", Toast.LENGTH_SHORT).show();
                        } else if (strDateRange.equals("NO")) {
                            Toast.makeText(getActivity(), "Please Select Date-Range.", Toast.LENGTH_SHORT).show();
                        } else {
                            if (!strDuration.equals("NO") && !strDateRange.equals("NO") && !strFormat.equals("NO") && !strId.equals("NO")) {
                                if (Common.isNetworkConnected(getActivity())) {
                                    // Unlike Export, no permission step sits between the checks
                                    // and the request.
                                    apiCallForEmailExcel(strId, strDuration, strDateRange, strFormat);
                                }
                            }

                        }
                    } else {
                        Toast.makeText(getActivity(), "Please Select Parameters.", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                break;


        }

    }


    /**
     * Runtime permissions apply from API 23 (M). On those versions, a missing
     * WRITE_EXTERNAL_STORAGE grant opens the system prompt and the method returns false at once;
     * the outcome arrives later in onRequestPermissionsResult.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {

                // Calling requestPermissions on the fragment rather than the activity routes the
                // result to this fragment's onRequestPermissionsResult.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }

    /**
     * Ignores the request code and checks only the first result. On a grant it reruns the export
     * with the strId, strDuration, strDateRange and strFormat fields saved by the Export tap. An
     * empty result array, which Android delivers when the prompt is interrupted, does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (Common.isNetworkConnected(getActivity())) {
                apiCallForExportExcel(strId, strDuration, strDateRange, strFormat);
            }
        }
    }

    /**
     * POSTs the report form with exportOptions=email and shows the payload's message on success.
     * Unlike the export, the fields are built in getParams, which Volley calls when it encodes the
     * body at send time. So checkbox and multi-select state is read then, not when this method
     * runs.
     */
    private void apiCallForEmailExcel(final String strId, final String strDuration, final String strDateRange, final String strFormat) {

        Common.PDialogShow(getActivity());
        StringRequest strRequest = new StringRequest(Request.Method.POST, AppUrl.OnlineExcelUrlGet, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.e("ResponseSignUp>>", response.toString());
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    if (jsonResponse.has("success")) {
                        int success = jsonResponse.getInt("success");
                        // Only success == 1 shows a message; other values just close the dialog in
                        // the finally block.
                        if (success == 1) {
                            JSONObject jsonObject = jsonResponse.getJSONObject("payload");
                            String msg = jsonObject.getString("message");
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
                    // Closes the dialog opened at the start of this call, on every
                    // success-listener path.
                    Common.PDialogHide();
                }
            }
        }, new Response.ErrorListener() {

            // Same status mapping as the other error listeners; each branch calls PDialogHide
            // itself.
            @Override
            public void onErrorResponse(VolleyError error) {
                try {

                    NetworkResponse response = error.networkResponse;
                    if (response != null) {
                        if (response.data != null) {
                            switch (response.statusCode) {
                                case 401:

                                    Log.e("401", "401" + error);
                                    Common.PDialogHide();
                                    getActivity().stopService(new Intent(getActivity(), LoginTokenRefreshService.class));
                                    mSharedPreference.logoutUser();
                                    break;
                                case 404:

                                    Log.e("404", "404" + error);
                                    Common.PDialogHide();
                                    dialogFinish("Not Found");
                                    break;
                                case 500:

                                    Log.e("500", "500" + error);
                                    Common.PDialogHide();
                                    dialogFinish("Any Server error");
                                    break;
                                default:

                                    Log.e("406", "Other " + error);
                                    Common.PDialogHide();
                                    dialogFinish("Not Acceptable");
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
            @Override
            protected Map<String, String> getParams() {


                // A LinkedHashMap keeps insertion order, so the indexed entries are encoded in
                // selection order, followed by the fixed fields.
                Map<String, String> params = new LinkedHashMap<String, String>();
                params.put("targetNode", strId);

                if (msSelectParameters != null) {
                    for (int i = 0; i < msSelectParameters.getSelectedIds().size(); i++) {
                        // Selected ids are positions in parametersArrayList. Example: values [12,
                        // 15, 20] with the first and third selected give ids [0, 2], so the body
                        // gets parameters[0]=12 and parameters[1]=20.
                        params.put("parameters[" + i + "]", String.valueOf(parametersArrayList.get(msSelectParameters.getSelectedIds().get(i)).getValue()));
                    }
                }
                params.put("duration", strDuration);
                params.put("dateRange", strDateRange);
                params.put("format", strFormat);
                // A checked box sends the input_value parsed for it in apiGetOtherDetails; an
                // unchecked one sends 0.
                params.put("includeBalances", String.valueOf(cbincludeBalances.isChecked()?(includeBalances.getInput_value()):0));
                params.put("addBorders", String.valueOf(cbaddBorders.isChecked()?(addBorders.getInput_value()):0));
                params.put("includeAnalysis", String.valueOf(cbincludeAnalysis.isChecked()?(includeAnalysis.getInput_value()):0));

                // When checked, formulas[i] gets the value of each selected analysis item, and a
                // checked box with nothing selected sends no formulas key at all. Example: values
                // [7, 9] with only the second selected give formulas[0]=9.
                if(cbincludeAnalysis.isChecked()) {
                    if (msincludeAnalysis != null )
                        {
                            for (int i = 0; i < msincludeAnalysis.getSelectedIds().size(); i++) {
                                params.put("formulas[" + i + "]", String.valueOf(includeAnalysisArrayList.get(msincludeAnalysis.getSelectedIds().get(i)).getValue()));
                            }
                        }
                }
                else
                {
                    // Unchecked sends a single formulas[] entry of 0.
                    params.put("formulas[]", String.valueOf(0));
                }

                // The flag goes out as includeCustomPara, while its items use customParameters[i];
                // the export request uses the same names.
                params.put("includeCustomPara", String.valueOf(cbincludeCustomParameters.isChecked()?(includeCustomParameters.getInput_value()):0));

                if(cbincludeCustomParameters.isChecked()) {
                    if (msincludeCustomParameters != null)
                        {
                            for (int i = 0; i < msincludeCustomParameters.getSelectedIds().size(); i++) {
                                params.put("customParameters[" + i + "]", String.valueOf(includeCustomParametersArrayList.get(msincludeCustomParameters.getSelectedIds().get(i)).getValue()));
                            }
                        }
                }
                else
                {
                    // Unchecked sends a single customParameters[] entry of 0.
                    params.put("customParameters[]", String.valueOf(0));
                }
                params.put("deviceType", "water");
                // exportOptions is the only field that differs from the export request, which
                // sends generate.
                params.put("exportOptions", "email");

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Bearer " + mSharedPreference.getCOMPANY_TOKEN());
                return params;
            }


        };
        // Doubles the GETs' 30000 ms initial timeout. With Volley's default single retry and
        // multiplier 1, the retry gets 120000 ms.
        strRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(strRequest, "tag_email_frag_reports_water_excel");
    }

    /**
     * Second step of the chain: it loads the water report parameters into a fresh
     * parametersArrayList and fills the parameter multi-select. Its finally block starts
     * apiGetOtherDetails whatever the outcome of parsing. Its error listener shows the status
     * dialog and stops the chain.
     */
    private void apiCallForParameters() {
        // Replaced before the request is queued, so the list is empty until the reply arrives, and
        // the parameter opener falls back to its placeholder in the meantime.
        parametersArrayList = new ArrayList<Parameters>();
        JsonObjectRequest jsonObjReqToken = new JsonObjectRequest(Request.Method.GET,
                AppUrl.reportParameter + "/" + "water",
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.d("ResponseExcel>>", response.toString());
                try {
                    if (response != null) {
                        if (response.has("success")) {
                            int strSuccess = response.getInt("success");
                            if (strSuccess == 1) {
                                // 'parameters' must be an array; getJSONArray throws otherwise,
                                // and the finally block still continues the chain.
                                JSONArray jsonParameters = response.getJSONArray("parameters");
                                if (jsonParameters != null && jsonParameters.length() > 0) {
                                    for (int i = 0; i < jsonParameters.length(); i++) {

                                        JSONObject jsonObject = jsonParameters.getJSONObject(i);
                                        // Parsing Data
                                        Parameters parameters = new Parameters();
                                        // name and value come from the entry itself and the rest
                                        // from its otherDetails object, and every key is required.
                                        // A missing one throws and leaves the entries parsed so
                                        // far with no multi-select, since setMultiSelect runs only
                                        // after the loop.
                                        parameters.setName(jsonObject.getString("name"));
                                        // This value is what the POST sends as parameters[i] when
                                        // the parameter is selected.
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
                    // Continues the chain from finally, so the form options load even if parameter
                    // parsing failed.
                    apiGetOtherDetails();
                }
            }
        }, new Response.ErrorListener() {

            // Same status mapping as the other error listeners. The chain stops here, leaving the
            // wheel arrays and checkbox settings unloaded.
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    NetworkResponse response = error.networkResponse;
                    if (response != null) {
                        if (response.data != null) {
                            switch (response.statusCode) {
                                case 401:
                                    Log.e("401", "401" + error);
                                    Common.PDialogHide();
                                    getActivity().stopService(new Intent(getActivity(), LoginTokenRefreshService.class));
                                    mSharedPreference.logoutUser();
                                    break;
                                case 404:
                                    Log.e("404", "404" + error);
                                    Common.PDialogHide();
                                    dialogFinish("Not Found");
                                    break;
                                case 500:
                                    Log.e("500", "500" + error);
                                    Common.PDialogHide();
                                    dialogFinish("Any Server error");
                                    break;
                                default:
                                    Log.e("406", "Other " + error);
                                    Common.PDialogHide();
                                    dialogFinish("Not Acceptable");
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
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Bearer " + mSharedPreference.getCOMPANY_TOKEN());
                return params;
            }

        };
        // Same 30000 ms initial timeout and default retries as the first GET.
        jsonObjReqToken.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
// Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReqToken, "tag_get_frag_reports_water_excel");
    }

    /**
     * POSTs the form with exportOptions=generate and receives the report as raw bytes. The params
     * are built immediately, with the same fields in the same order as the email request. They are
     * handed to InputStreamVolleyRequest along with this fragment as success and error listener,
     * and the request is kept so onResponse(byte[]) can read its headers.
     */
    private void apiCallForExportExcel(final String strId, final String strDuration, final String strDateRange, final String strFormat) {
        Common.PDialogShow(getActivity());

        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("targetNode", strId);

        // Same id-to-index mapping as the email request: each selected id indexes
        // parametersArrayList, and its value is sent.
        if (msSelectParameters != null) {
            for (int i = 0; i < msSelectParameters.getSelectedIds().size(); i++) {
                params.put("parameters[" + i + "]", String.valueOf(parametersArrayList.get(msSelectParameters.getSelectedIds().get(i)).getValue()));
            }
        }
        params.put("duration", strDuration);
        params.put("dateRange", strDateRange);
        params.put("format", strFormat);
        // Checked boxes send their parsed input_value, unchecked ones 0; these are read now, at
        // the moment of the tap.
        params.put("includeBalances", String.valueOf(cbincludeBalances.isChecked()?(includeBalances.getInput_value()):0));
        params.put("addBorders", String.valueOf(cbaddBorders.isChecked()?(addBorders.getInput_value()):0));
        params.put("includeAnalysis", String.valueOf(cbincludeAnalysis.isChecked()?(includeAnalysis.getInput_value()):0));


        // Selected analysis values become formulas[i]. A checked box with no selection sends no
        // formulas key, and unchecked sends formulas[]=0.
        if(cbincludeAnalysis.isChecked()) {
            if (msincludeAnalysis != null )
            {
                for (int i = 0; i < msincludeAnalysis.getSelectedIds().size(); i++) {
                    params.put("formulas[" + i + "]", String.valueOf(includeAnalysisArrayList.get(msincludeAnalysis.getSelectedIds().get(i)).getValue()));
                }
            }
        }
        else
        {
            params.put("formulas[]", String.valueOf(0));
        }

        params.put("includeCustomPara", String.valueOf(cbincludeCustomParameters.isChecked()?(includeCustomParameters.getInput_value()):0));

        // Selected custom-parameter values become customParameters[i]; unchecked sends
        // customParameters[]=0.
        if(cbincludeCustomParameters.isChecked()) {
            if (msincludeCustomParameters != null)
            {
                for (int i = 0; i < msincludeCustomParameters.getSelectedIds().size(); i++) {
                    params.put("customParameters[" + i + "]", String.valueOf(includeCustomParametersArrayList.get(msincludeCustomParameters.getSelectedIds().get(i)).getValue()));
                }
            }
        }
        else
        {
            params.put("customParameters[]", String.valueOf(0));
        }
        params.put("deviceType", "water");
        // generate is the field that marks this as a file download rather than the email variant.
        params.put("exportOptions", "generate");
        request = new InputStreamVolleyRequest(Request.Method.POST, AppUrl.OnlineExcelUrlGet,
                this, this, params) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Bearer " + mSharedPreference.getCOMPANY_TOKEN());
                return params;
            }

        };

        // request add in queue
        AppController.getInstance().addToRequestQueue(request, "tag_export_frag_reports_water_excel");
    }

    /**
     * Error listener for the export download only. The status mapping matches the JSON requests',
     * and the UNABLE TO DOWNLOAD FILE log line tells this path apart.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            Log.e("KEY_ERROR", "UNABLE TO DOWNLOAD FILE. ERROR:: " + error.getMessage());
            NetworkResponse response = error.networkResponse;
            if (response != null) {
                if (response.data != null) {
                    switch (response.statusCode) {
                        case 401:

                            Log.e("401", "401" + error);
                            Common.PDialogHide();
                            getActivity().stopService(new Intent(getActivity(), LoginTokenRefreshService.class));
                            mSharedPreference.logoutUser();
                            break;
                        case 404:

                            Log.e("404", "404" + error);
                            Common.PDialogHide();
                            dialogFinish("Not Found");
                            break;
                        case 500:

                            Log.e("500", "500" + error);
                            Common.PDialogHide();
                            dialogFinish("Any Server error");
                            break;
                        default:

                            Log.e("406", "Other " + error);
                            Common.PDialogHide();
                            dialogFinish("Not Acceptable");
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
     * Receives the downloaded report. It derives a file name from Content-Disposition, writes the
     * bytes into /sdcard/epronitor, then asks the system for an app that views Excel files.
     * Failures while naming or writing are only logged, after PDialogHide has already run.
     */
    @Override
    public void onResponse(byte[] response) {
        Common.PDialogHide();

        HashMap<String, Object> map = new HashMap<String, Object>();
        if (response != null) {
            try {
                // A missing header makes get return null, and toString then throws; the outer
                // catch logs it and nothing is written.
                String content = request.responseHeaders.get("Content-Disposition").toString();

                StringTokenizer tokens = new StringTokenizer(content, "=");
                // Takes the token at index 1 after splitting the header on '=', which is the text
                // following 'filename='.
                String fileName = tokens.toArray()[1];

                // Colons become dots and quotes are dropped, then the last character is cut.
                // Example: the token "a:b.xls"; with a trailing semicolon becomes "a.b.xls"; then
                // a.b.xls;, then a.b.xls.
                fileName = fileName.replace(":", ".").replace("\"", "");
                fileName = fileName.substring(0, fileName.length() - 1);
                // getName keeps only the last path segment, dropping any directory part the server
                // put in the name.
                fileName = new File(fileName).getName();

                Log.e("DEBUG::RESUME FILE NAME", fileName);

                Toast.makeText(getActivity(), ("Excel file store in your sd card with name" + "\n" + fileName), Toast.LENGTH_SHORT).show();

                try {
                    long mFileSize = response.length;
                    // The bytes are copied through a 1024-byte buffer into the file.
                    InputStream mInputStream = new ByteArrayInputStream(response);
                    //when things are ok go ahead and create file public directory

                    File outputDir = new File("/sdcard/epronitor/");

                    // If the folder still cannot be created, the FileOutputStream below throws
                    // IOException, which the inner catch logs.
                    if (!outputDir.exists()) { //directory is not created
                        outputDir.mkdirs();
                    }
                    //public file
                    File outputFile = new File(outputDir, fileName);
                    // Resolves links and relative segments in both paths. The write is refused
                    // unless the file lands directly inside the output folder, and the IOException
                    // goes to the inner catch.
                    File outputParent = outputFile.getCanonicalFile().getParentFile();
                    if (outputParent == null || !outputParent.equals(outputDir.getCanonicalFile())) {
                        throw new IOException("Invalid file name: " + fileName);
                    }
                    map.put("resume_path", outputFile.toString());

                    //file create done

                    //access file reference variable
                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(outputFile));

                    //create byte array for storing
                    byte[] buf = new byte[1024];

                    long total = 0;
                    // close sits in finally so the file handle is released even when a write
                    // fails; flush before it pushes out the buffered tail.
                    try {
                        //now reading from the downloaded bytes
                        while ((count = mInputStream.read(buf)) != -1) {
                            total += count;

                            //now writing to sdcard
                            bos.write(buf, 0, count); // writing starts
                        }
                        //finish the writing operation
                        bos.flush(); //writing completed
                    } finally {
                        bos.close();
                    }
                    mInputStream.close();

                    File fileWithinMyDir = new File(Environment.getExternalStorageDirectory() + "/epronitor/" + fileName);

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(outputFile), "application/vnd.ms-excel");
                    try {
                        // With no app for the Excel MIME type, startActivity throws
                        // ActivityNotFoundException and a toast appears; the saved file stays on
                        // disk.
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getActivity(), "No Application available to view XLS", Toast.LENGTH_SHORT).show();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                Log.d("KEY_ERROR", "UNABLE TO DOWNLOAD FILE");
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows a one-button alert with the given message. The button only dismisses it, so no screen
     * state changes.
     */
    private void dialogFinish(String message) {
        new SweetAlertDialog(getActivity())
                .setTitleText("epronitor")
                .setContentText(message)
                .setConfirmText("OK")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();

                    }
                }).show();
    }

}
