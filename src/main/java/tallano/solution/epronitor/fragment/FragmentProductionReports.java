/*
 * Drives a production-report form: up to four cascading MaterialSpinners over a node tree fetched
 * from the server, multi-select lists for parameters, analysis formulas and custom parameters,
 * wheel dialogs for duration, date range and format, and four option checkboxes. Loading is a
 * chain of Volley GETs, each started from the previous success handler's finally block: the tree,
 * then the parameter list, then the option definitions, after which Common.PDialogHide runs. Email
 * and Export resolve the deepest chosen node, check each choice in turn and POST the same form
 * fields, differing only in exportOptions; Export writes the returned bytes under
 * /sdcard/epronitor/ and opens them in a viewer.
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
 * The fragment is its own click listener for every tappable text view and also the byte[] success
 * listener and error listener passed to the export request. The class-level onResponse(byte[]) and
 * onErrorResponse(VolleyError) therefore serve the file download only. The tree, parameter,
 * options and email requests each carry their own anonymous listeners.
 */
public class FragmentProductionReports extends Fragment implements
        View.OnClickListener,Response.Listener<byte[]>,Response.ErrorListener {
    /**
     * Root view inflated in onCreateView and returned to the framework. The parameter named v in
     * onClick shadows this field, so inside onClick v means the tapped view.
     */
    private View v;
    /**
     * Created from the activity in onCreateView before any request is built. Every request header
     * reads the company token from it, the tree request reads the company id, and the 401 branches
     * call logoutUser on it.
     */
    private SharedPreference mSharedPreference;
    private TextView txtDate, txtCompanyName;
    /**
     * Four levels of the node cascade. spinner1 lists top-level nodes, and each lower spinner
     * lists the children of the item picked one level up. Visibility matters: the Email and Export
     * handlers look for the deepest visible spinner to decide which node id to send.
     */
    private MaterialSpinner spinner1, spinner2, spinner3, spinner4;
    /**
     * Placeholder rows shown in place of the matching multi spinner while that spinner has nothing
     * selected. The click handlers and the SPIN_OPEN receiver keep exactly one of each pair
     * visible.
     */
    private RelativeLayout rlSelectParameters,rlincludeAnalysis,rlincludeCustomParameters;
    private TextView txtSelectParameters,txtincludeCustomParameters;
    private TextView txtincludeAnalysis;
    /**
     * For the analysis block, the outer layout is shown only while its checkbox is ticked. Inside
     * it, llanalysis holds the list when items were loaded and llnoanalysis is shown when none
     * were.
     */
    private LinearLayout llincludeAnalysis, llanalysis, llnoanalysis;
    private LinearLayout llincludeCustomParameters, llcustom, llnocustom;
    private TextView txtExport, txtEmail;
    /**
     * Display names fed to spinner1 through spinner4. They are rebuilt on every selection so that
     * index i in each array matches index i in the SpinnerModal list behind that spinner.
     */
    private ArrayList<String> arraySpin1, arraySpin2, arraySpin3, arraySpin4;
    /**
     * spin1 is the root of the parsed tree. spin2 through spin5 are scratch lists reassigned while
     * the tree is built; each ends up as the child list of one SpinnerModal. idSp2, idSp3 and
     * idSp4 hold the child lists currently shown in spinner2, spinner3 and spinner4. The Email and
     * Export handlers index them with the spinners' selected positions.
     */
    ArrayList<SpinnerModal> spin1, spin2, spin3, spin4, spin5, idSp2, idSp3, idSp4;
    private MultiSpinnerSearch msSelectParameters,msincludeAnalysis,msincludeCustomParameters;
    /**
     * Item lists handed to the three multi spinners. Each item's id is set to its index in the
     * matching Parameters list, so getSelectedIds later serves directly as an index into
     * parametersArrayList, includeAnalysisArrayList or includeCustomParametersArrayList.
     */
    private ArrayList<KeyPairBoolData> listParameters,listincludeAnalysis,listincludeCustomParameters;
    private CheckBox cbincludeAnalysis, cbincludeCustomParameters, cbaddBorders, cbincludeBalances;
    /**
     * Registered in onResume and unregistered in both onPause and onDestroy.
     */
    private BroadcastReceiver mReceiverSpinOpen;
    /**
     * Parsed choices for the three multi spinners. Only getValue of each selected entry is sent in
     * the report form; the name fields are used for display.
     */
    private ArrayList<Parameters> parametersArrayList, includeAnalysisArrayList,includeCustomParametersArrayList;
    //Other Parameters
    private ArrayList<Primary> primaryArrayList;
    /**
     * Definitions behind the four checkboxes, filled by apiGetOtherDetails. They supply each
     * checkbox's label and initial ticked state. When a box is ticked at send time, its
     * getInput_value becomes the form field; when it is unticked, 0 is sent.
     */
    Primary addBorders, includeAnalysis, includeCustomParameters, includeBalances;
    //Select Options Parameters
    private ArrayList<SelectOption> dateRanges,selectOptions;
    /**
     * Scratch list reassigned to a new ArrayList for each options block while parsing. Every
     * SelectOption keeps the list that was current when its setOptions call ran.
     */
    private ArrayList<Options> optionsArrayList;
    /**
     * durations and format keep their option lists in the same order as the wheel arrays built
     * from them, so a wheel position is also an index into getOptions(). dateRange is the
     * dateRanges entry chosen by the latest duration.
     */
    private SelectOption durations, format, dateRange;
    //Text view
    private TextView txtSelectDuration, txtSelectDateRange, txtSelectFormat;
    /**
     * Item arrays for the three wheel dialogs. They stay null until the matching options are
     * parsed, and onClick opens a wheel only when its array is non-null.
     */
    private String[] arrayListFormatSelect,arrayListDurationSelect,arrayListDateRangeSelect;
    /**
     * The text "NO" marks a choice not yet made. The Email and Export handlers compare each field
     * against it before sending. strDuration is reset indirectly: picking a duration puts
     * strDateRange back to "NO".
     */
    private String strDuration="NO",strDateRange="NO",strFormat="NO",strId="NO";
    //Save in External(from volley)
    private InputStreamVolleyRequest request;
    /**
     * Holds the byte count of each read in the file-copy loop in onResponse(byte[]).
     */
    private int count;
    @Override
    public View onCreateView(LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout must contain every id looked up below; findViewById returns null for
        // a missing one, and the later setText or listener call would then throw.
        v = inflater.inflate(R.layout.fragment_energy_reports1, container, false);
        mSharedPreference = new SharedPreference(getActivity());
        // The tree lists are created empty on every view creation because apiGetSpinnerItems only
        // appends to spin1; dataLoad reads spin1 from index 0.
        spin1 = new ArrayList<>();
        spin2 = new ArrayList<>();
        spin3 = new ArrayList<>();
        spin4 = new ArrayList<>();
        spin5 = new ArrayList<>();
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        //get date,month,year
        Calendar c = Calendar.getInstance();
        System.out.println("Current time => " + c.getTime());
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
        //parameters
        rlSelectParameters = v.findViewById(R.id.rlSelectParameters);
        txtSelectParameters = v.findViewById(R.id.txtSelectParameters);
        // Tapping the text opens the parameter multi spinner or falls back to the placeholder; see
        // the txtSelectParameters case in onClick.
        txtSelectParameters.setOnClickListener(this);
        //incuding analysis
        llincludeAnalysis = v.findViewById(R.id.llincludeAnalysis);
        llanalysis = v.findViewById(R.id.llanalysis);
        llnoanalysis = v.findViewById(R.id.llnoanalysis);
        rlincludeAnalysis = v.findViewById(R.id.rlincludeAnalysis);
        txtincludeAnalysis = v.findViewById(R.id.txtincludeAnalysis);
        txtincludeAnalysis.setOnClickListener(this);
        //include custom parameters
        llincludeCustomParameters = v.findViewById(R.id.llincludeCustomParameters);
        llcustom = v.findViewById(R.id.llcustom);
        llnocustom = v.findViewById(R.id.llnocustom);
        rlincludeCustomParameters = v.findViewById(R.id.rlincludeCustomParameters);
        txtincludeCustomParameters = v.findViewById(R.id.txtincludeCustomParameters);
        txtincludeCustomParameters.setOnClickListener(this);
        //multi spinner for parameters
        msSelectParameters = v.findViewById(R.id.msSelectParameters);
        msincludeAnalysis = v.findViewById(R.id.msincludeAnalysis);
        msincludeCustomParameters = v.findViewById(R.id.msincludeCustomParameters);
        //textview for select option parameters
        txtSelectDuration = v.findViewById(R.id.txtSelectDuration);
        txtSelectDuration.setOnClickListener(this);
        txtSelectDateRange = v.findViewById(R.id.txtSelectDateRange);
        txtSelectDateRange.setOnClickListener(this);
        txtSelectFormat = v.findViewById(R.id.txtSelectFormat);
        txtSelectFormat.setOnClickListener(this);
        //checkboxes for checked and unchecked
        cbincludeCustomParameters = v.findViewById(R.id.cbincludeCustomParameters);
        cbincludeAnalysis = v.findViewById(R.id.cbincludeAnalysis);
        cbincludeBalances = v.findViewById(R.id.cbincludeBalances);
        cbaddBorders = v.findViewById(R.id.cbaddBorders);
        //checked unchecked events
        cbincludeAnalysis.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // The list may still be null here, because the checkbox can be ticked before
                    // apiGetOtherDetails has parsed the subItems section.
                    if(includeAnalysisArrayList != null && includeAnalysisArrayList.size() > 0 ){
                        setMultiSelectAnalysis();
                        llincludeAnalysis.setVisibility(View.VISIBLE);
                        llanalysis.setVisibility(View.VISIBLE);
                        llnoanalysis.setVisibility(View.GONE);
                        // Mirrors the rule in the SPIN_OPEN receiver: the multi spinner is visible
                        // only while it has a selection, and the placeholder is visible otherwise.
                        if(msincludeAnalysis.getSelectedItems() != null && msincludeAnalysis.getSelectedItems().size() > 0){
                            msincludeAnalysis.setVisibility(View.VISIBLE);
                            rlincludeAnalysis.setVisibility(View.GONE);
                        } else {
                            msincludeAnalysis.setVisibility(View.GONE);
                            rlincludeAnalysis.setVisibility(View.VISIBLE);
                        }
                    } else {
                        llincludeAnalysis.setVisibility(View.VISIBLE);
                        llanalysis.setVisibility(View.GONE);
                        llnoanalysis.setVisibility(View.VISIBLE);
                    }
                } else {
                    llincludeAnalysis.setVisibility(View.GONE);
                    llanalysis.setVisibility(View.GONE);
                    llnoanalysis.setVisibility(View.GONE);
                }
            }
        });

        // Same visibility rules as the analysis checkbox, applied to the custom-parameter block.
        // Unticking makes both send paths post customParameters[] as 0 and includeCustomPara as 0.
        cbincludeCustomParameters.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if(includeCustomParametersArrayList != null && includeCustomParametersArrayList.size() > 0 ){
                        setMultiSelectincludeCustomParameters();
                        llincludeCustomParameters.setVisibility(View.VISIBLE);
                        llcustom.setVisibility(View.VISIBLE);
                        llnocustom.setVisibility(View.GONE);
                        if(msincludeCustomParameters.getSelectedItems() != null && msincludeCustomParameters.getSelectedItems().size() > 0){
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
        //Export or Email
        txtExport = v.findViewById(R.id.txt_export);
        txtExport.setOnClickListener(this);
        txtEmail = v.findViewById(R.id.txt_email);
        txtEmail.setOnClickListener(this);
        //Api call for spinner items
        if (Common.isNetworkConnected(getActivity()))
            apiGetSpinnerItems();
        else
            Toast.makeText(getActivity(), "Check Your Internet Connection!!", Toast.LENGTH_SHORT).show();
        return v;
    }
    //Other Parameters of Epronitor Online
    private void apiGetOtherDetails() {
        // Last request of the loading chain, started from apiCallForParameters' finally block. It
        // parses the checkbox definitions, wheel options and sub-item lists. selectOptions is only
        // allocated here; the parsed data goes to the named fields instead.
        primaryArrayList = new ArrayList<>();
        selectOptions = new ArrayList<>();
        // GET with no body. The bearer header comes from getHeaders below. The success handler
        // runs on the main thread, so it can update views directly.
        final JsonObjectRequest jsonObjReqTokenData = new JsonObjectRequest(Request.Method.GET,
                AppUrl.OnlineWheelUrlGet, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("ResponseDataWheel>>", response.toString());
                        try {
                            if (response != null) {
                                // A body without "success" is treated as an error envelope
                                // carrying "status_code". A body with success other than 1 is
                                // ignored, and only the finally block runs.
                                if (response.has("success")) {
                                    int strSuccess = response.getInt("success");
                                    if (strSuccess == 1) {
                                        JSONObject responseObj = response.getJSONObject("parameters");
                                        if (responseObj != null) {
                                            // getJSONObject throws JSONException when a key is
                                            // absent. A missing primary, selectOptions or subItems
                                            // section therefore jumps to the catch, leaving later
                                            // fields unparsed and skipping SetDurations, SetFormat
                                            // and SetCheckBoxes.
                                            JSONObject primaryJson = responseObj.getJSONObject("primary");
                                            Log.d("report primary>>", primaryJson.toString());
                                            //includeBalances
                                            JSONObject objincludeBalances = primaryJson.getJSONObject("includeBalances");
                                            if (objincludeBalances != null) {
                                                includeBalances = new Primary();
                                                includeBalances.setKey("includeBalances");
                                                if (!objincludeBalances.getString("label").isEmpty())
                                                    includeBalances.setLabel(objincludeBalances.getString("label"));
                                                if (!objincludeBalances.getString("label_name").isEmpty())
                                                    includeBalances.setLabel_name(objincludeBalances.getString("label_name"));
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
                                            JSONObject objaddBorders = primaryJson.getJSONObject("addBorders");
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
                                            JSONObject objincludeAnalysis = primaryJson.getJSONObject("includeAnalysis");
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
                                            JSONObject objincludeCustomParameters = primaryJson.getJSONObject("includeCustomParameters");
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
                                            //selectOptions
                                            //selectOptions=duration
                                            JSONObject selectOptionsJson = responseObj.getJSONObject("selectOptions");
                                            Log.d("report select Option>>", selectOptionsJson.toString());
                                            // The order in which options are appended is the order
                                            // of the wheel items in SetDurations, and position i
                                            // in the wheel reads durations.getOptions().get(i).
                                            // The display array and the value lookup therefore
                                            // always come from this one list.
                                            if (selectOptionsJson.has("duration") && selectOptionsJson.getJSONObject("duration") != null) {
                                                JSONObject sectionJson = selectOptionsJson.getJSONObject("duration");
                                                durations = new SelectOption();
                                                durations.setKey("duration");
                                                if (sectionJson.has("name") && !sectionJson.getString("name").isEmpty()) {
                                                    durations.setName(sectionJson.getString("name"));
                                                }
                                                if (sectionJson.has("label") && !sectionJson.getString("label").isEmpty()) {
                                                    durations.setLabel(sectionJson.getString("label"));
                                                }
                                                // Each option must carry display_name, value,
                                                // selected and optgroup, because getString throws
                                                // when a key is missing. A single incomplete option
                                                // aborts the rest of the parse.
                                                if (sectionJson.has("options") && sectionJson.getJSONObject("options") != null) {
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
                                                            // getInt also accepts a numeric string, so both "2"
                                                            // and 2 store 2. A non-numeric optgroup throws
                                                            // JSONException and ends the parse.
                                                            if (!optionJson.getString("optgroup").isEmpty())
                                                                options.setOptgroup(optionJson.getInt("optgroup"));
                                                            optionsArrayList.add(options);
                                                        }
                                                    }
                                                    Log.e("select2 size", " " + optionsArrayList.size());
                                                    durations.setOptions(optionsArrayList);
                                                }
                                            }
                                            //selectOptions=format
                                            if (selectOptionsJson.has("format") && selectOptionsJson.getJSONObject("format") != null) {
                                                JSONObject sectionJson = selectOptionsJson.getJSONObject("format");
                                                format = new SelectOption();
                                                format.setKey("format");
                                                if (sectionJson.has("name") && !sectionJson.getString("name").isEmpty()) {
                                                    format.setName(sectionJson.getString("name"));
                                                }
                                                if (sectionJson.has("label") && !sectionJson.getString("label").isEmpty()) {
                                                    format.setLabel(sectionJson.getString("label"));
                                                }
                                                if (sectionJson.has("options") && sectionJson.getJSONObject("options") != null) {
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
                                            //selectOptions=dateRanges
                                            if (selectOptionsJson.has("dateRange") && selectOptionsJson.getJSONObject("dateRange") != null) {
                                                dateRanges = new ArrayList<>();
                                                JSONObject sectionJson = selectOptionsJson.getJSONObject("dateRange");
                                                Iterator<String> entryKeys = sectionJson.keys();
                                                while (entryKeys.hasNext()) {
                                                    String entryKey = entryKeys.next();
                                                    JSONObject entryJson = sectionJson.getJSONObject(entryKey);
                                                    if (entryJson != null) {
                                                        SelectOption selectOption = new SelectOption();
                                                        // The key is the only link between a duration and
                                                        // its date ranges, so it is stored unchanged.
                                                        selectOption.setKey(entryKey);
                                                        if (entryJson.has("name") && !entryJson.getString("name").isEmpty()) {
                                                            selectOption.setName(entryJson.getString("name"));
                                                        }
                                                        if (entryJson.has("label") && !entryJson.getString("label").isEmpty()) {
                                                            selectOption.setLabel(entryJson.getString("label"));
                                                        }
                                                        if (entryJson.has("options") && entryJson.getJSONObject("options") != null) {
                                                            JSONObject optionsJson = entryJson.getJSONObject("options");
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
                                                        dateRanges.add(selectOption);
                                                    }
                                                }
                                                Log.e("select1 size", " " + dateRanges.size());
                                            }
                                            //subItems
                                            JSONObject subItemsJson = responseObj.getJSONObject("subItems");
                                            Log.d("report select Option>>", subItemsJson.toString());
                                            // The instanceof check skips the section when the
                                            // server sends something other than an object for it,
                                            // such as an array. includeAnalysisArrayList then
                                            // stays null, and the checkbox shows the "no analysis"
                                            // layout.
                                            if (subItemsJson.has("includeAnalysis") && subItemsJson.get("includeAnalysis") != null && subItemsJson.get("includeAnalysis") instanceof JSONObject) {
                                                includeAnalysisArrayList = new ArrayList<>();
                                                JSONObject sectionJson = subItemsJson.getJSONObject("includeAnalysis");
                                                Iterator<String> entryKeys = sectionJson.keys();
                                                while (entryKeys.hasNext()) {
                                                    String entryKey = entryKeys.next();
                                                    JSONObject entryJson = sectionJson.getJSONObject(entryKey);
                                                    if (entryJson != null) {
                                                        // name, short_name and full_name all take
                                                        // input_labelContent, and both value and id take
                                                        // input_value as an int. The multi spinner shows
                                                        // full_name, and the form posts the value.
                                                        Parameters parameters = new Parameters();
                                                        parameters.setName(entryJson.getJSONArray("app_api").getJSONObject(0).getString("input_labelContent"));
                                                        parameters.setValue(entryJson.getJSONArray("app_api").getJSONObject(0).getInt("input_value"));
                                                        parameters.setId(entryJson.getJSONArray("app_api").getJSONObject(0).getInt("input_value"));
                                                        parameters.setShort_name(entryJson.getJSONArray("app_api").getJSONObject(0).getString("input_labelContent"));
                                                        parameters.setFull_name(entryJson.getJSONArray("app_api").getJSONObject(0).getString("input_labelContent"));
                                                        includeAnalysisArrayList.add(parameters);
                                                        Log.e("parameter size", " " + includeAnalysisArrayList.size());
                                                        // Runs after every entry, rebuilding the spinner
                                                        // items each time; after the last entry it holds the
                                                        // full list.
                                                        if (includeAnalysisArrayList.size() > 0) {
                                                            setMultiSelectAnalysis();
                                                        }
                                                    }
                                                }
                                            }
                                            // Parsed the same way as includeAnalysis. Selected
                                            // entries become customParameters[i] fields when the
                                            // custom checkbox is ticked.
                                            if (subItemsJson.has("includeCustomParameters") && subItemsJson.get("includeCustomParameters") != null && subItemsJson.get("includeCustomParameters") instanceof JSONObject) {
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
                                                        includeCustomParametersArrayList.add(parameters);
                                                        Log.e("parameter size", " " + includeCustomParametersArrayList.size());
                                                        if (includeCustomParametersArrayList.size() > 0) {
                                                            setMultiSelectincludeCustomParameters();
                                                        }
                                                    }
                                                }
                                            }
                                            // This order is required. SetDurations and SetFormat
                                            // dereference durations and format, so those sections
                                            // must have parsed. SetCheckBoxes runs last so that
                                            // ticking a box fires its listener after the sub-item
                                            // lists exist, letting the analysis and custom blocks
                                            // show their items.
                                            SetDurations();
                                            SetFormat();
                                            SetCheckBoxes();
                                        }
                                    }
                                }  else {
                                    if (response.has("status_code")) {
                                        int strStatusCode = response.getInt("status_code");
                                        if (strStatusCode == 500) {
                                            dialogFinish("Any Server error");
                                        } else if (strStatusCode == 401) {
                                            getActivity().stopService(new Intent(getActivity(), LoginTokenRefreshService.class));
                                            mSharedPreference.logoutUser();
                                        } else if (strStatusCode == 404) {
                                            dialogFinish("Not Found");
                                        } else if (strStatusCode == 406) {
                                            dialogFinish("Not Acceptable");
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e("exception", " ");
                        } finally {
                            Common.PDialogHide();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    VolleyLog.d("ResponseData>>", "Error: " + error.getMessage());
                    NetworkResponse response = error.networkResponse;
                    if (response != null) {
                        if (response.data != null) {
                            // 401 stops LoginTokenRefreshService and calls logoutUser. 404 and 500
                            // get their own messages, and every other status is reported as "Not
                            // Acceptable".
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
                // Sent with every attempt, so the token is read again from SharedPreference on
                // each retry.
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Bearer " + mSharedPreference.getCOMPANY_TOKEN());
                return params;
            }
        };
        // 30-second timeout with Volley's default retry count and backoff multiplier.
        jsonObjReqTokenData.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The tag groups this request in AppController's queue under its own name.
        AppController.getInstance().addToRequestQueue(jsonObjReqTokenData, "tag_get_Other_data");

    }

    private void SetDurations() {
        // Builds the duration wheel's display array in option order, so wheel position i maps to
        // durations.getOptions().get(i). It needs durations to be non-null, and it leaves the
        // array null when the options block was absent.
        if (durations.getOptions() != null) {
            arrayListDurationSelect = new String[durations.getOptions().size()];
            for (int i = 0; i < durations.getOptions().size(); i++) {
                arrayListDurationSelect[i] = durations.getOptions().get(i).getDisplay_name();
            }
        }
    }

    private void SetFormat() {
        // Same as SetDurations for the format wheel. The onClick handler reads
        // format.getOptions().get(position) with the wheel position.
        if (format.getOptions() != null) {
            arrayListFormatSelect = new String[format.getOptions().size()];
            for (int i = 0; i < format.getOptions().size(); i++) {
                arrayListFormatSelect[i] = format.getOptions().get(i).getDisplay_name();
            }
        }
    }

    private void setMultiSelect() {
        // Item i gets id i and the full name of parametersArrayList[i], so getSelectedIds values
        // index parametersArrayList directly. For example, picking the first and third names
        // yields ids 0 and 2, which post the values of parametersArrayList[0] and [2].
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
            // The selection callback is empty. The chosen items are read at send time through
            // getSelectedItems and getSelectedIds, not tracked here.
            msSelectParameters.setItems(listParameters, -1, new SpinnerListener() {
                @Override
                public void onItemsSelected(List<KeyPairBoolData> items) {

                }
            });
        }
    }

    private void setMultiSelectAnalysis() {
        // Same id-equals-index rule for the analysis list. Called after each parsed entry and on
        // every tick of cbincludeAnalysis; each call creates all items unselected.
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

    private void setMultiSelectincludeCustomParameters() {
        // Same id-equals-index rule for the custom-parameter list. The ids later index
        // includeCustomParametersArrayList when the form is built.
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

    private void SetCheckBoxes() {
        // Sets each checkbox label from input_labelContent and ticks it when input_checked is
        // exactly "checked". A box is never unticked here, so any other value leaves it as it was.
        if (includeAnalysis != null) {
            cbincludeAnalysis.setText(includeAnalysis.getInput_labelContent());
            // setChecked(true) fires the OnCheckedChangeListener set in onCreateView, which is how
            // the analysis block opens after load.
            if (includeAnalysis.getInput_checked() != null && includeAnalysis.getInput_checked().equals("checked")) {
                cbincludeAnalysis.setChecked(true);
            }
        }
        if (includeCustomParameters != null) {
            cbincludeCustomParameters.setText(includeCustomParameters.getInput_labelContent());
            if (includeCustomParameters.getInput_checked() != null && includeCustomParameters.getInput_checked().equals("checked")) {
                cbincludeCustomParameters.setChecked(true);
            }
        }
        if (addBorders != null) {
            cbaddBorders.setText(addBorders.getInput_labelContent());
            if (addBorders.getInput_checked() != null && addBorders.getInput_checked().equals("checked")) {
                cbaddBorders.setChecked(true);
            }
        }
        if (includeBalances != null) {
            cbincludeBalances.setText(includeBalances.getInput_labelContent());
            if (includeBalances.getInput_checked() != null && includeBalances.getInput_checked().equals("checked")) {
                cbincludeBalances.setChecked(true);
            }
        }
    }

    private void SetDateRange() {
        // Finds the dateRanges entry whose key equals the just-picked duration value and rebuilds
        // the date-range wheel from its options. If no key matches, dateRange and
        // arrayListDateRangeSelect keep whatever an earlier duration left. The label is reset
        // because the previous date-range choice no longer applies.
        if (dateRanges != null) {
            for (int i = 0; i < dateRanges.size(); i++) {
                SelectOption selectOption= dateRanges.get(i);
                // Compares against strDuration, so the caller must set strDuration before calling.
                // The duration wheel handler does this before it calls.
                if (selectOption.getKey().equals(strDuration)) {
                    dateRange = selectOption;
                    if (selectOption.getOptions() != null) {
                        arrayListDateRangeSelect = new String[selectOption.getOptions().size()];
                        for (int j = 0; j < selectOption.getOptions().size(); j++) {
                            arrayListDateRangeSelect[j] = selectOption.getOptions().get(j).getDisplay_name();
                        }
                    }
                    // Runs only on a key match. strDateRange was already reset to "NO" by the
                    // caller, so the user must pick a date range again.
                    txtSelectDateRange.setText("- Select Date-Range -");
                }
            }
        }
    }

    //spinner method
    private void dataLoad() {
        // Fills spinner1 from spin1 and wires the cascade listeners. It is called once, after the
        // tree is parsed. spin1 must be non-empty: with no top-level nodes, get(0) throws, and the
        // exception lands in apiGetSpinnerItems' catch.
        int i;
        arraySpin1 = new ArrayList<>();
        arraySpin2 = new ArrayList<>();
        arraySpin3 = new ArrayList<>();
        arraySpin4 = new ArrayList<>();
        for (i = 0; i < spin1.size(); i++) {
            arraySpin1.add(spin1.get(i).getName());
        }
        // spin1[0] is the "- SELECT -" placeholder added by apiGetSpinnerItems with no children,
        // so on first load arraySpin2 stays empty and only spinner1 is filled.
        if (spin1.get(0).getLstSpinnerModals() != null && spin1.get(0).getLstSpinnerModals().size() > 0) {
            for (int j = 0; j < spin1.get(0).getLstSpinnerModals().size(); j++) {
                arraySpin2.add(spin1.get(0).getLstSpinnerModals().get(j).getName());
            }
        }
        // Lower spinners start hidden and are revealed only by the selection listeners below.
        if (arraySpin1.size() > 0) {
            spinner1.setItems(arraySpin1);
            spinner2.setVisibility(View.GONE);
            spinner3.setVisibility(View.GONE);
            spinner4.setVisibility(View.GONE);
        }
        // Pre-selects index 0 of each lower level, which is that level's "- SELECT -" entry, so
        // the first real child is never chosen implicitly.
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
                        for (int j = 0; j < idSp3.get(0).getLstSpinnerModals().size(); j++) {
                            arraySpin4.add(idSp3.get(0).getLstSpinnerModals().get(j).getName());
                        }
                        Log.e("arraySpin4", " " + arraySpin4.size());
                        if (arraySpin4.size() > 0) {
                            idSp4 = idSp3.get(0).getLstSpinnerModals();
                            Log.e("idSp4", " " + idSp4.size());
                            if (arraySpin4.size() == 1 && idSp4 != null && idSp4.size() == 1) {
                                spinner3.setVisibility(View.VISIBLE);
                            }
                        }
                    } else if (arraySpin3.size() == 1 && idSp3 != null && idSp3.size() == 1) {
                    }
                }
            }
        }
        // Choosing at level 1 hides levels 2–4, then shows spinner2 with the children of
        // spin1[position]. Choosing the placeholder or a node without children leaves spinner2
        // hidden, so the Email and Export handlers fall back to spinner1's choice.
        spinner1.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                spinner2.setVisibility(View.GONE);
                spinner3.setVisibility(View.GONE);
                spinner4.setVisibility(View.GONE);
                arraySpin2 = new ArrayList<String>();
                // position indexes spin1 because arraySpin1 was built from spin1 in the same
                // order.
                if (spin1.get(position).getLstSpinnerModals() != null && spin1.get(position).getLstSpinnerModals().size() > 0) {
                    for (int i = 0; i < spin1.get(position).getLstSpinnerModals().size(); i++) {
                        arraySpin2.add(spin1.get(position).getLstSpinnerModals().get(i).getName());
                    }
                }
                if (arraySpin2.size() > 0) {
                    spinner2.setVisibility(View.VISIBLE);
                    spinner2.setItems(arraySpin2);
                    spinner2.setSelectedIndex(0);
                    // idSp2 now tracks spinner2's items. The spinner2 listener and the id lookups
                    // in onClick index it with spinner2's position.
                    idSp2 = spin1.get(position).getLstSpinnerModals();
                    // idSp2[0] is the placeholder built without children, so this deeper prefill
                    // is normally skipped and spinner3 stays hidden until spinner2 changes.
                    if (idSp2.get(0).getLstSpinnerModals() != null && idSp2.get(0).getLstSpinnerModals().size() > 0) {
                        arraySpin3 = new ArrayList<String>();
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
                                arraySpin4 = new ArrayList<String>();
                                for (int j = 0; j < idSp3.get(0).getLstSpinnerModals().size(); j++) {
                                    arraySpin4.add(idSp3.get(0).getLstSpinnerModals().get(j).getName());
                                }
                                Log.e("arraySpin4", " " + arraySpin4.size());
                                if (arraySpin4.size() > 0) {
                                    idSp4 = idSp3.get(0).getLstSpinnerModals();
                                    Log.e("idSp4", " " + idSp4.size());
                                    if (arraySpin4.size() == 1 && idSp4 != null && idSp4.size() == 1) {
                                        spinner3.setVisibility(View.VISIBLE);
                                    }
                                }
                            } else if (arraySpin3.size() == 1 && idSp3 != null && idSp3.size() == 1) {
                            }
                        }
                    }
                }
            }
        });

        // Level 2 selection: it re-reads idSp2 from spinner1's current index, so it always works
        // on the children actually shown. A child with its own children reveals spinner3; the
        // placeholder at position 0 leaves spinner3 and spinner4 hidden.
        spinner2.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                spinner3.setVisibility(View.GONE);
                spinner4.setVisibility(View.GONE);
                // Recomputed rather than trusted so that idSp2 matches spinner2 even if it was
                // changed elsewhere.
                idSp2 = spin1.get(spinner1.getSelectedIndex()).getLstSpinnerModals();
                if (idSp2.get(position).getLstSpinnerModals() != null && idSp2.get(position).getLstSpinnerModals().size() > 0) {
                    arraySpin3 = new ArrayList<String>();
                    for (int j = 0; j < idSp2.get(position).getLstSpinnerModals().size(); j++) {
                        arraySpin3.add(idSp2.get(position).getLstSpinnerModals().get(j).getName());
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
                            for (int j = 0; j < idSp3.get(0).getLstSpinnerModals().size(); j++) {
                                arraySpin4.add(idSp3.get(0).getLstSpinnerModals().get(j).getName());
                            }
                            Log.e("arraySpin4", " " + arraySpin4.size());
                            if (arraySpin4.size() > 0) {
                                idSp4 = idSp3.get(0).getLstSpinnerModals();
                                Log.e("idSp4", " " + idSp4.size());
                            }
                        } else if (arraySpin3.size() == 1 && idSp3 != null && idSp3.size() == 1) {
                        }
                    }
                }
            }
        });

        // Level 3 selection: it shows spinner4 with the children of idSp3[position] when there are
        // any, and otherwise keeps it hidden. idSp3 is re-read from spinner2's current index into
        // idSp2.
        spinner3.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                spinner4.setVisibility(View.GONE);
                idSp3 = idSp2.get(spinner2.getSelectedIndex()).getLstSpinnerModals();
                if (idSp3.get(position).getLstSpinnerModals() != null && idSp3.get(position).getLstSpinnerModals().size() > 0) {
                    arraySpin4 = new ArrayList<String>();
                    for (int j = 0; j < idSp3.get(position).getLstSpinnerModals().size(); j++) {
                        arraySpin4.add(idSp3.get(position).getLstSpinnerModals().get(j).getName());
                    }
                    Log.e("arraySpin4", " " + arraySpin4.size());
                    if (arraySpin4.size() > 0) {
                        // Level-4 lists built from a level-5 array have no placeholder, and they
                        // contain only the level-5 nodes that had no children of their own.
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

    //spinner items api
    private void apiGetSpinnerItems() {
        // First request of the loading chain. The dialog opened here is closed either by the
        // finally block of apiGetOtherDetails or by the error listener of whichever request fails.
        Common.PDialogShow(getActivity());
        // The company id is appended to the base URL, followed by "/production". The same id is
        // used below as the key of the payload object.
        JsonObjectRequest jsonObjReqToken = new JsonObjectRequest(Request.Method.GET,
                AppUrl.OnlineSpinnerUrlGet + mSharedPreference.getCOMPANY_ID() + "/production", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The body is copied into a new JSONObject by round-tripping through
                            // toString; success and payload are read from that copy.
                            JSONObject userObject = new JSONObject(response.toString());
                            if (response.has("success")) {
                                int strSuccess = userObject.getInt("success");
                                if (strSuccess == 1) {
                                    JSONObject jsonPayload = userObject.getJSONObject("payload");
                                    // The payload is keyed by the company id as text. A different
                                    // key throws JSONException, and the catch then skips dataLoad.
                                    JSONObject jsonCompanyId = jsonPayload.getJSONObject("" + mSharedPreference.getCOMPANY_ID());
                                    Log.e("jsonCompanyId>>", jsonCompanyId.toString());
                                    JSONArray jsonArraySpin1 = jsonCompanyId.getJSONArray("children");
                                    // The root list gets its "- SELECT -" entry only when there is
                                    // at least one top-level node, so a non-empty spin1 always
                                    // starts with it.
                                    if (jsonArraySpin1 != null && jsonArraySpin1.length() > 0) {
                                        spin1.add(new SpinnerModal(null, "- SELECT -", null, null));
                                        for (int sp1 = 0; sp1 < jsonArraySpin1.length(); sp1++) {
                                            // Each top-level node gets a fresh child list. The
                                            // SpinnerModal built later keeps a reference to it, so
                                            // the field reassignment does not overwrite earlier
                                            // nodes' children.
                                            spin2 = new ArrayList<>();
                                            JSONObject jsonSp1 = jsonArraySpin1.getJSONObject(sp1);
                                            String idSp1 = jsonSp1.getString("id");
                                            String nameSp1 = jsonSp1.getString("name");
                                            String parentIdSp1 = jsonSp1.getString("parent_id");
                                            Log.e("jsonCompanyId1>>", idSp1);
                                            Log.e("jsonCompanyId1>>", nameSp1);
                                            //TriLevel One
                                            JSONArray jsonArraySpin2 = jsonSp1.getJSONArray("children");
                                            if (jsonArraySpin2 != null && jsonArraySpin2.length() > 0) {
                                                for (int sp2 = 0; sp2 < jsonArraySpin2.length(); sp2++) {
                                                    spin3 = new ArrayList<>();
                                                    JSONObject jsonSp2 = jsonArraySpin2.getJSONObject(sp2);
                                                    String idSp2 = jsonSp2.getString("id");
                                                    String nameSp2 = jsonSp2.getString("name");
                                                    String parentIdSp2 = jsonSp2.getString("parent_id");
                                                    Log.e("jsonCompanyId2>>", idSp2);
                                                    Log.e("jsonCompanyId2>>", nameSp2);
                                                    //TriLevel Two
                                                    JSONArray jsonArraySpin3 = jsonSp2.getJSONArray("children");
                                                    // Every nested level follows one pattern: at the
                                                    // first child (index 0) a "- SELECT -" entry is
                                                    // added before the real child, so real children sit
                                                    // at indices 1 and up. For example, children P and Q
                                                    // become [- SELECT -, P, Q].
                                                    if (jsonArraySpin3 != null && jsonArraySpin3.length() > 0) {
                                                        for (int sp3 = 0; sp3 < jsonArraySpin3.length(); sp3++) {
                                                            spin4 = new ArrayList<>();
                                                            JSONObject jsonSp3 = jsonArraySpin3.getJSONObject(sp3);
                                                            String idSp3 = jsonSp3.getString("id");
                                                            String nameSp3 = jsonSp3.getString("name");
                                                            String parentIdSp3 = jsonSp3.getString("parent_id");
                                                            Log.e("jsonCompanyId3>>", idSp3);
                                                            Log.e("jsonCompanyId3>>", nameSp3);
                                                            //TriLevel Three
                                                            JSONArray jsonArraySpin4 = jsonSp3.getJSONArray("children");
                                                            if (jsonArraySpin4 != null && jsonArraySpin4.length() > 0) {
                                                                for (int sp4 = 0; sp4 < jsonArraySpin4.length(); sp4++) {
                                                                    // A fresh level-5 list per level-4 node, filled only
                                                                    // with the level-5 children below it.
                                                                    spin5 = new ArrayList<>();
                                                                    JSONObject jsonSp4 = jsonArraySpin4.getJSONObject(sp4);
                                                                    String idSp4 = jsonSp4.getString("id");
                                                                    String nameSp4 = jsonSp4.getString("name");
                                                                    String parentIdSp4 = jsonSp4.getString("parent_id");
                                                                    Log.e("jsonCompanyId4>>", idSp4);
                                                                    Log.e("jsonCompanyId4>>", nameSp4);
                                                                    //TriLevel Four
                                                                    JSONArray jsonArraySpin5 = jsonSp4.getJSONArray("children");
                                                                    if (jsonArraySpin5 != null && jsonArraySpin5.length() > 0) {
                                                                        for (int sp5 = 0; sp5 < jsonArraySpin5.length(); sp5++) {
                                                                            JSONObject jsonSp5 = jsonArraySpin5.getJSONObject(sp5);
                                                                            String idSp5 = jsonSp5.getString("id");
                                                                            String nameSp5 = jsonSp5.getString("name");
                                                                            String parentIdSp5 = jsonSp5.getString("parent_id");
                                                                            Log.e("jsonCompanyId5>>", idSp5);
                                                                            Log.e("jsonCompanyId5>>", nameSp5);
                                                                            JSONArray jsonArraySpin6 = jsonSp5.getJSONArray("children");
                                                                            // Only level-5 nodes that have no children of their
                                                                            // own are kept; deeper branches are dropped, so the
                                                                            // cascade never goes past four spinners.
                                                                            // getJSONArray throws when a node has no "children"
                                                                            // key, so every node must carry that key, even if
                                                                            // empty.
                                                                            if (jsonArraySpin6 == null || jsonArraySpin6.length() <= 0) {
                                                                                spin5.add(new SpinnerModal(idSp5, nameSp5, parentIdSp5, null));
                                                                            }
                                                                        }
                                                                        // The placeholder is written just before the first
                                                                        // child, which keeps index 0 as the placeholder in
                                                                        // every non-empty child list.
                                                                        if (sp4 == 0) {
                                                                            spin4.add(new SpinnerModal(null, "- SELECT -", null, null));
                                                                        }
                                                                        spin4.add(new SpinnerModal(idSp4, nameSp4, parentIdSp4, spin5));
                                                                    } else {
                                                                        if (sp4 == 0) {
                                                                            spin4.add(new SpinnerModal(null, "- SELECT -", null, null));
                                                                        }
                                                                        spin4.add(new SpinnerModal(idSp4, nameSp4, parentIdSp4, null));
                                                                    }
                                                                }
                                                                if (sp3 == 0) {
                                                                    spin3.add(new SpinnerModal(null, "- SELECT -", null, null));
                                                                }
                                                                spin3.add(new SpinnerModal(idSp3, nameSp3, parentIdSp3, spin4));
                                                            } else {
                                                                if (sp3 == 0) {
                                                                    spin3.add(new SpinnerModal(null, "- SELECT -", null, null));
                                                                }
                                                                spin3.add(new SpinnerModal(idSp3, nameSp3, parentIdSp3, null));
                                                            }
                                                        }
                                                        if (sp2 == 0) {
                                                            spin2.add(new SpinnerModal(null, "- SELECT -", null, null));
                                                        }
                                                        spin2.add(new SpinnerModal(idSp2, nameSp2, parentIdSp2, spin3));
                                                    } else {
                                                        if (sp2 == 0) {
                                                            spin2.add(new SpinnerModal(null, "- SELECT -", null, null));
                                                        }
                                                        spin2.add(new SpinnerModal(idSp2, nameSp2, parentIdSp2, null));
                                                    }
                                                }
                                                // A top-level node with children keeps its list. One
                                                // without children gets null, and the spinner1
                                                // listener then leaves spinner2 hidden for it.
                                                spin1.add(new SpinnerModal(idSp1, nameSp1, parentIdSp1, spin2));
                                            } else {
                                                spin1.add(new SpinnerModal(idSp1, nameSp1, parentIdSp1, null));
                                            }
                                        }
                                    }
                                    // Runs only after the whole tree is built, because dataLoad
                                    // reads spin1 from index 0 and sets the listeners that walk
                                    // the nested lists.
                                    dataLoad();
                                    Log.e("arraySizesp1", "" + spin1.size());
                                    Log.e("arraySizesp2", "" + spin2.size());
                                    Log.e("arraySizesp3", "" + spin3.size());
                                    Log.e("arraySizesp4", "" + spin4.size());
                                }
                            } else {
                                if (response.has("status_code")) {
                                    int strStatusCode = response.getInt("status_code");
                                    if (strStatusCode == 500) {
                                        dialogFinish("Any Server error");
                                    } else if (strStatusCode == 401) {
                                        getActivity().stopService(new Intent(getActivity(), LoginTokenRefreshService.class));
                                        mSharedPreference.logoutUser();
                                    } else if (strStatusCode == 404) {
                                        dialogFinish("Not Found");
                                    } else if (strStatusCode == 406) {
                                        dialogFinish("Not Acceptable");
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Log.e("Exception>>", e.toString());
                        } finally {
                            apiCallForParameters();
                        }
                    }
                }, new Response.ErrorListener() {
            // On HTTP failure the chain stops here: neither apiCallForParameters nor
            // apiGetOtherDetails is requested, and the dialog is hidden by the handled branches.
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    VolleyLog.d("ResponseproductionFrag>>", "Error: " + error.getMessage());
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
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Bearer " + mSharedPreference.getCOMPANY_TOKEN());
                return params;
            }
        };
        // 30-second timeout with Volley's default retry count and backoff.
        jsonObjReqToken.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjReqToken, "tag_get_frag_online_production");
    }

    @Override
    public void onDestroy() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException. onPause
        // already unregistered it, so this call is wrapped in a try.
        super.onDestroy();
        try {
            getActivity().unregisterReceiver(mReceiverSpinOpen);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        // Pairs with registration in onResume, so the receiver is active only while the fragment
        // is resumed.
        super.onPause();
        try {
            getActivity().unregisterReceiver(mReceiverSpinOpen);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            //when a spinner is opened, show either the multi spinner or its placeholder depending on selection
            IntentFilter intentFilterHide = new IntentFilter("android.intent.action.SPIN_OPEN");
            // A new receiver is created on each resume and stored in the field, so the unregister
            // calls in onPause and onDestroy always refer to the latest one.
            mReceiverSpinOpen = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // msSelectParameters is not null-checked here, unlike msincludeAnalysis. All
                    // three views come from findViewById in onCreateView, which runs before
                    // onResume.
                    if (msSelectParameters.getSelectedItems() != null && msSelectParameters.getSelectedItems().size() > 0) {
                        msSelectParameters.setVisibility(View.VISIBLE);
                        rlSelectParameters.setVisibility(View.GONE);
                    } else {
                        msSelectParameters.setVisibility(View.GONE);
                        rlSelectParameters.setVisibility(View.VISIBLE);
                    }
                    if (msincludeAnalysis != null && msincludeAnalysis.getSelectedItems() != null && msincludeAnalysis.getSelectedItems().size() > 0) {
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
            // Registered on the activity with the action string as the only filter, so any
            // broadcast with that action triggers the visibility refresh.
            getActivity().registerReceiver(mReceiverSpinOpen, intentFilterHide);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Routes taps by view id. The three list cases open a multi spinner, the three wheel cases
        // open a WheelViewDialog, and the Email and Export cases validate and send.
        switch (v.getId()) {
            case R.id.txtSelectParameters: {
                // The multi spinner is opened only when items exist and the placeholder is
                // showing. Otherwise the placeholder is forced visible, which is also what happens
                // before the parameters have loaded.
                if (parametersArrayList != null && parametersArrayList.size() > 0 && rlSelectParameters.getVisibility() == View.VISIBLE) {
                    msSelectParameters.performClick();
                } else {
                    rlSelectParameters.setVisibility(View.VISIBLE);
                    msSelectParameters.setVisibility(View.GONE);
                }
            }
            break;
            case R.id.txtincludeAnalysis: {
                if(includeAnalysisArrayList != null && includeAnalysisArrayList.size() > 0 && rlincludeAnalysis.getVisibility() == View.VISIBLE){
                        msincludeAnalysis.performClick();
                } else {
                    rlincludeAnalysis.setVisibility(View.VISIBLE);
                    msincludeAnalysis.setVisibility(View.GONE);
                }
            }
            break;
            case R.id.txtincludeCustomParameters: {
                if(includeCustomParametersArrayList != null && includeCustomParametersArrayList.size() > 0 && rlincludeCustomParameters.getVisibility() == View.VISIBLE){
                    msincludeCustomParameters.performClick();
                } else {
                    rlincludeCustomParameters.setVisibility(View.VISIBLE);
                    msincludeCustomParameters.setVisibility(View.GONE);
                }
            }
            break;
            case R.id.txtSelectDuration: {
                // The array is null until SetDurations runs, so taps before the options load do
                // nothing.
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
                                    // The wheel position indexes the same option list the display
                                    // array was built from. strDuration takes the option's value,
                                    // not its display text.
                                    strDuration= durations.getOptions().get(position).getValue();
                                    // A new duration invalidates the previous date range, so
                                    // strDateRange is reset before SetDateRange rebuilds the
                                    // choices for this duration.
                                    strDateRange="NO";
                                    SetDateRange();
                                }
                            })
                            .show();
                }

            }
            break;
            case R.id.txtSelectDateRange: {
                // Stays null until a duration whose value matches a dateRanges key has been
                // picked, so the date-range wheel cannot open before that.
                if (arrayListDateRangeSelect != null) {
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
                                    // dateRange is the entry SetDateRange chose, and
                                    // arrayListDateRangeSelect was built from the same entry, so
                                    // the position lines up with getOptions().
                                    strDateRange = dateRange.getOptions().get(position).getValue();
                                }
                            })
                            .show();
                }
            }
            break;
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
                                    // Same position-to-value mapping as duration, using format's
                                    // option list.
                                    strFormat= format.getOptions().get(position).getValue();
                                }
                            })
                            .show();
                }
                break;
            case R.id.txt_email:
                // Picks the deepest visible spinner. If it still shows "- SELECT -" at index 0,
                // the node chosen one level up is used instead. For example, spinner3 visible at
                // index 0 sends idSp2[spinner2 index]; spinner3 at index 2 sends idSp3[2]. With
                // only spinner1 visible at index 0, the company id is sent.
                if (spinner4.getVisibility() == View.VISIBLE) {
                    if (spinner4.getSelectedIndex() == 0) {
                        Log.e("Id", " " + idSp3.get(spinner3.getSelectedIndex()).getId());
                        strId = String.valueOf(idSp3.get(spinner3.getSelectedIndex()).getId());
                    } else {
                        Log.e("Id", " " + idSp4.get(spinner4.getSelectedIndex()).getId());
                        strId = String.valueOf(idSp4.get(spinner4.getSelectedIndex()).getId());
                    }
                } else if (spinner3.getVisibility() == View.VISIBLE) {
                    if (spinner3.getSelectedIndex() == 0) {
                        Log.e("Id", " " + idSp2.get(spinner2.getSelectedIndex()).getId());
                        strId = String.valueOf(idSp2.get(spinner2.getSelectedIndex()).getId());
                    } else {
                        Log.e("Id", " " + idSp3.get(spinner3.getSelectedIndex()).getId());
                        strId = String.valueOf(idSp3.get(spinner3.getSelectedIndex()).getId());
                    }
                } else if (spinner2.getVisibility() == View.VISIBLE) {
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
                Log.e("ExportItems>>", strDuration);
                Log.e("ExportItems>>", strDateRange);
                Log.e("ExportItems>>", strFormat);
                Log.e("ExportItems>>", strId);
                // Checks run in a fixed order: node id, at least one parameter, duration, format,
                // date range. The first one missing gets a toast and nothing is sent. A "NO" in
                // any field means that wheel was never used.
                if (strId.equals("NO")) {
                    Toast.makeText(getActivity(), "Please Select Machine.", Toast.LENGTH_SHORT).show();
                } else {
                    // The parameter multi spinner must have a selection. getSelectedItems is
                    // called without a null check, so the spinner is relied on to return a list.
                    if (msSelectParameters != null && msSelectParameters.getSelectedItems().size() > 0) {
                        if (strDuration.equals("NO")) {
                            Toast.makeText(getActivity(), "Please Select Duration.", Toast.LENGTH_SHORT).show();
                        } else {
                            if (strFormat.equals("NO")) {
                                Toast.makeText(getActivity(), "Please Select Format.", Toast.LENGTH_SHORT).show();
                            } else {
                                if (strDateRange.equals("NO")) {
                                    Toast.makeText(getActivity(), "Please Select Date-Range.", Toast.LENGTH_SHORT).show();
                                } else {
                                    // Re-checks every field together right before sending. The
                                    // request is made only with a connection; otherwise nothing
                                    // happens and no message appears.
                                    if (!strDuration.equals("NO") && !strDateRange.equals("NO") && !strFormat.equals("NO") && !strId.equals("NO")) {
                                        if (Common.isNetworkConnected(getActivity())) {
                                            apiCallForEmailExcel(strId, strDuration, strDateRange, strFormat);
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        Toast.makeText(getActivity(), "Please Select Parameters.", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // Resolves the node id exactly as the Email case does, with the same fallback to the
            // level above when a spinner shows its placeholder.
            case R.id.txt_export:
                if (spinner4.getVisibility() == View.VISIBLE) {
                    if (spinner4.getSelectedIndex() == 0) {
                        Log.e("Id", " " + idSp3.get(spinner3.getSelectedIndex()).getId());
                        strId = String.valueOf(idSp3.get(spinner3.getSelectedIndex()).getId());
                    } else {
                        Log.e("Id", " " + idSp4.get(spinner4.getSelectedIndex()).getId());
                        strId = String.valueOf(idSp4.get(spinner4.getSelectedIndex()).getId());
                    }
                } else if (spinner3.getVisibility() == View.VISIBLE) {
                    if (spinner3.getSelectedIndex() == 0) {
                        Log.e("Id", " " + idSp2.get(spinner2.getSelectedIndex()).getId());
                        strId = String.valueOf(idSp2.get(spinner2.getSelectedIndex()).getId());
                    } else {
                        Log.e("Id", " " + idSp3.get(spinner3.getSelectedIndex()).getId());
                        strId = String.valueOf(idSp3.get(spinner3.getSelectedIndex()).getId());
                    }
                } else if (spinner2.getVisibility() == View.VISIBLE) {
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
                Log.e("ExportItems>>", strId + "");
                if (strId.equals("NO")) {
                    Toast.makeText(getActivity(), "Please Select Machine.", Toast.LENGTH_SHORT).show();
                } else {
                    // Same validation chain as Email. Export adds a storage-permission step before
                    // the request, because the response is written to external storage.
                    if (msSelectParameters != null && msSelectParameters.getSelectedItems().size() > 0) {
                        if (strDuration.equals("NO")) {
                            Toast.makeText(getActivity(), "Please Select Duration.", Toast.LENGTH_SHORT).show();
                        } else {
                            if (strFormat.equals("NO")) {
                                Toast.makeText(getActivity(), "Please Select Format.", Toast.LENGTH_SHORT).show();
                            } else {
                                if (strDateRange.equals("NO")) {
                                    Toast.makeText(getActivity(), "Please Select Date-Range.", Toast.LENGTH_SHORT).show();
                                } else {
                                    if (!strDuration.equals("NO") && !strDateRange.equals("NO") && !strFormat.equals("NO") && !strId.equals("NO")) {
                                        // If permission must be requested, the export is not sent
                                        // now; onRequestPermissionsResult sends it with the field
                                        // values stored above.
                                        if (isStoragePermissionGranted()) {
                                            if (Common.isNetworkConnected(getActivity())) {
                                                apiCallForExportExcel(strId, strDuration, strDateRange, strFormat);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        Toast.makeText(getActivity(), "Please Select Parameters.", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }

    }

    public boolean isStoragePermissionGranted() {
        // Returns true on API levels before 23, where the manifest grant suffices. On later
        // levels, when WRITE_EXTERNAL_STORAGE is missing, it starts the runtime request with code
        // 1 and returns false. The answer arrives in onRequestPermissionsResult.
        boolean hasPermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // Uses the fragment's requestPermissions, so the result is delivered to this
                // fragment's onRequestPermissionsResult rather than only to the activity.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                hasPermission = false;
            }
        }
        return hasPermission;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,@NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // requestCode is not checked; only the first grant result matters. On a grant it re-runs
        // the export with strId, strDuration, strDateRange and strFormat, which onClick set before
        // asking. A denial does nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (Common.isNetworkConnected(getActivity())) {
                apiCallForExportExcel(strId, strDuration, strDateRange, strFormat);
            }
        }
    }

    //email voley call
    private void apiCallForEmailExcel(final String strId1, final String strDuration1, final String strDateRange1, final String strFormat1) {
        // Sends the report by email: a form POST whose success body carries a message in payload,
        // shown as a toast. The dialog opened here is hidden in the finally block of the success
        // handler or in the error handler's handled branches.
        Common.PDialogShow(getActivity());
        StringRequest strRequest = new StringRequest(Request.Method.POST, AppUrl.OnlineExcelUrlGet,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.e("ResponseSignUp>>", response.toString());
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            // A success other than 1 shows nothing. A body without "success" is
                            // read as an error envelope, as in the GET handlers.
                            if(jsonResponse.has("success")) {
                                if(jsonResponse.getInt("success")==1){
                                    JSONObject payload=jsonResponse.getJSONObject("payload");
                                    String msg=payload.getString("message");
                                    Toast.makeText(getActivity(), ""+msg, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                if (jsonResponse.has("status_code")) {
                                    int strStatusCode = jsonResponse.getInt("status_code");
                                    if (strStatusCode == 500) {
                                        dialogFinish("Any Server error");
                                    } else if (strStatusCode == 401) {
                                        getActivity().stopService(new Intent(getActivity(), LoginTokenRefreshService.class));
                                        mSharedPreference.logoutUser();
                                    } else if (strStatusCode == 404) {
                                        dialogFinish("Not Found");
                                    } else if (strStatusCode == 406) {
                                        dialogFinish("Not Acceptable");
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            Common.PDialogHide();
                        }

                    }
                },
                new Response.ErrorListener() {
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
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // A LinkedHashMap keeps the fields in insertion order. Indexed keys go out as
                // parameters[0], parameters[1], and so on. For example, selected ids [0, 2] post
                // the values of parametersArrayList[0] and [2] as parameters[0] and parameters[1].
                Map<String, String> params = new LinkedHashMap<String, String>();
                params.put("targetNode", strId1);
                if (msSelectParameters != null) {
                    for (int i = 0; i < msSelectParameters.getSelectedIds().size(); i++) {
                        params.put("parameters[" + i + "]", String.valueOf(parametersArrayList.get(msSelectParameters.getSelectedIds().get(i)).getValue()));
                    }
                }
                params.put("duration", strDuration1);
                params.put("dateRange", strDateRange1);
                params.put("format", strFormat1);
                // A ticked box posts its definition's input_value; an unticked one posts 0. A
                // ticked box needs its Primary to have been parsed, because input_value is read
                // from it.
                params.put("includeBalances", String.valueOf(cbincludeBalances.isChecked() ? includeBalances.getInput_value() : 0));
                params.put("addBorders", String.valueOf(cbaddBorders.isChecked() ? addBorders.getInput_value() : 0));
                params.put("includeAnalysis", String.valueOf(cbincludeAnalysis.isChecked() ? includeAnalysis.getInput_value() : 0));
                // When analysis is ticked, each selected formula's value is posted as formulas[i];
                // ticked with nothing selected sends no formulas field. When unticked, the single
                // field formulas[] carries 0.
                if (cbincludeAnalysis.isChecked()) {
                    if (msincludeAnalysis != null) {
                        for (int i = 0; i < msincludeAnalysis.getSelectedIds().size(); i++) {
                            params.put("formulas[" + i + "]", String.valueOf(includeAnalysisArrayList.get(msincludeAnalysis.getSelectedIds().get(i)).getValue()));
                        }
                    }
                } else {
                    params.put("formulas[]", String.valueOf(0));
                }
                params.put("includeCustomPara", String.valueOf(cbincludeCustomParameters.isChecked() ? includeCustomParameters.getInput_value() : 0));
                // Custom parameters follow the same rule as formulas, with the field names
                // customParameters[i] and customParameters[].
                if (cbincludeCustomParameters.isChecked()) {
                    if (msincludeCustomParameters != null) {
                        for (int i = 0; i < msincludeCustomParameters.getSelectedIds().size(); i++) {
                            params.put("customParameters[" + i + "]", String.valueOf(includeCustomParametersArrayList.get(msincludeCustomParameters.getSelectedIds().get(i)).getValue()));
                        }
                    }
                } else {
                    params.put("customParameters[]", String.valueOf(0));
                }
                // deviceType is fixed to production. exportOptions "email" is the only field that
                // differs from the export request, which sends "generate".
                params.put("deviceType", "production");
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
        // 60-second timeout, twice that of the other requests, with Volley's default retries and
        // backoff.
        strRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(strRequest, "tag_get_frag_reports_email");
    }

    //volley call(Parameter)
    private void apiCallForParameters() {
        // Second request of the loading chain, started from apiGetSpinnerItems' finally block. The
        // list is replaced before the request, so it is empty, not null, while the request is in
        // flight; the parameter tap then falls back to the placeholder.
        parametersArrayList = new ArrayList<>();
        // The URL is the report parameter base followed by "/production".
        final JsonObjectRequest jsonObjReqToken = new JsonObjectRequest(Request.Method.GET,
                AppUrl.reportParameter +"/production", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("ResponseExcel>>", response.toString());
                        try {
                            if (response != null) {
                                if (response.has("success")) {
                                    int strSuccess = response.getInt("success");
                                    if (strSuccess == 1) {
                                        // Every parameter must carry name, an int value and an
                                        // otherDetails object with id, device_type, short_name,
                                        // full_name, type, unit and an int isStandard. Any missing
                                        // key throws and ends the loop, leaving the entries parsed
                                        // so far.
                                        JSONArray jsonParameters = response.getJSONArray("parameters");
                                        if (jsonParameters != null && jsonParameters.length() > 0) {
                                            for (int i = 0; i < jsonParameters.length(); i++) {
                                                JSONObject jsonObject = jsonParameters.getJSONObject(i);
                                                Parameters parameters = new Parameters();
                                                parameters.setName(jsonObject.getString("name"));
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
                                            // The multi spinner is filled once, after the whole
                                            // list is parsed, so item ids match final list
                                            // indices.
                                            if (parametersArrayList.size() > 0) {
                                                setMultiSelect();
                                            }

                                        }
                                    }
                                } else {
                                    if (response.has("status_code")) {
                                        int strStatusCode = response.getInt("status_code");
                                        if (strStatusCode == 500) {
                                            dialogFinish("Any Server error");
                                        } else if (strStatusCode == 401) {
                                            getActivity().stopService(new Intent(getActivity(), LoginTokenRefreshService.class));
                                            mSharedPreference.logoutUser();
                                        } else if (strStatusCode == 404) {
                                            dialogFinish("Not Found");
                                        } else if (strStatusCode == 406) {
                                            dialogFinish("Not Acceptable");
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            // The finally block moves on to apiGetOtherDetails even after a JSON
                            // error or an in-body error code, so the options still load.
                            apiGetOtherDetails();
                        }
                    }
                }, new Response.ErrorListener() {
            // An HTTP failure here stops the chain before apiGetOtherDetails; the handled branches
            // hide the dialog.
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
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Bearer " + mSharedPreference.getCOMPANY_TOKEN());
                return params;
            }
        };

        jsonObjReqToken.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjReqToken, "tag_get_frag_reports_parameter");
    }

    //volley export excel
    private void apiCallForExportExcel(String strId1, String strDuration1, String strDateRange1, String strFormat1) {
        // Builds the same form fields as apiCallForEmailExcel, but eagerly and with exportOptions
        // "generate". It hands them to InputStreamVolleyRequest, whose bytes come back to this
        // fragment's onResponse(byte[]).
        Common.PDialogShow(getActivity());
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("targetNode", strId1);
        if (msSelectParameters != null) {
            for (int i = 0; i < msSelectParameters.getSelectedIds().size(); i++) {
                params.put("parameters[" + i + "]", String.valueOf(parametersArrayList.get(msSelectParameters.getSelectedIds().get(i)).getValue()));
            }
        }
        params.put("duration", strDuration1);
        params.put("dateRange", strDateRange1);
        params.put("format", strFormat1);
        // Same rule as the email form: input_value when ticked, 0 when not, read from the Primary
        // parsed by apiGetOtherDetails.
        params.put("includeBalances", String.valueOf(cbincludeBalances.isChecked() ? includeBalances.getInput_value() : 0));
        params.put("addBorders", String.valueOf(cbaddBorders.isChecked() ? addBorders.getInput_value() : 0));
        params.put("includeAnalysis", String.valueOf(cbincludeAnalysis.isChecked() ? includeAnalysis.getInput_value() : 0));
        // Unticked analysis sends formulas[] as 0, and ticked analysis sends one formulas[i] per
        // selected entry, indexed through includeAnalysisArrayList.
        if (cbincludeAnalysis.isChecked()) {
            if (msincludeAnalysis != null) {
                for (int i = 0; i < msincludeAnalysis.getSelectedIds().size(); i++) {
                    params.put("formulas[" + i + "]", String.valueOf(includeAnalysisArrayList.get(msincludeAnalysis.getSelectedIds().get(i)).getValue()));
                }
            }
        } else {
            params.put("formulas[]", String.valueOf(0));
        }
        params.put("includeCustomPara", String.valueOf(cbincludeCustomParameters.isChecked() ? includeCustomParameters.getInput_value() : 0));
        if (cbincludeCustomParameters.isChecked()) {
            if (msincludeCustomParameters != null) {
                for (int i = 0; i < msincludeCustomParameters.getSelectedIds().size(); i++) {
                    params.put("customParameters[" + i + "]", String.valueOf(includeCustomParametersArrayList.get(msincludeCustomParameters.getSelectedIds().get(i)).getValue()));
                }
            }
        } else {
            params.put("customParameters[]", String.valueOf(0));
        }
        params.put("deviceType", "production");
        params.put("exportOptions", "generate");
        Log.e("params", " "+params);
        // Stored in the request field before it is queued, because onResponse(byte[]) reads its
        // responseHeaders to name the file. The fragment is passed as both the success and the
        // error listener.
        request = new InputStreamVolleyRequest(Request.Method.POST,AppUrl.OnlineExcelUrlGet, this,this,params) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Bearer " + mSharedPreference.getCOMPANY_TOKEN());
                return params;
            }
        };
        // No retry policy is set here, unlike the other requests.
        AppController.getInstance().addToRequestQueue(request, "tag_get_frag_reports_export");
    }

    @Override
    public void onErrorResponse(VolleyError error) {

        // Error path for the export download only. It maps status codes like the other error
        // listeners and hides the dialog in each handled branch.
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

    @Override
    public void onResponse(byte[] response) {
        // The dialog is hidden first, so it closes even when naming or writing the file fails
        // below.
        Common.PDialogHide();
        Map<String, Object> map = new HashMap<String, Object>();
        if (response != null) {
            try {
                // The file name comes from the Content-Disposition header. A missing header makes
                // get return null, and the toString call then throws, which the outer catch logs.
                String content = request.responseHeaders.get("Content-Disposition").toString();
                StringTokenizer tokenizer = new StringTokenizer(content, "=");
                // Takes element 1 of the tokenizer's result for the text split at "=". With fewer
                // than two pieces the index is out of range, and the outer catch handles it.
                String fileName = tokenizer.toArray()[1];
                // Colons become dots and double quotes are removed, and then the last character is
                // dropped. For example, the piece a:b.xlsx; becomes a.b.xlsx; and then a.b.xlsx.
                // getName then keeps only the part after the last path separator.
                fileName = fileName.replace(":", ".").replace("\"", "");
                fileName = fileName.substring(0, fileName.length() - 1);
                fileName = new File(fileName).getName();
                Log.e("DEBUG::RESUME FILE NAME", fileName);
                Toast.makeText(getActivity(), "Excel file store in your sd card with name\n" + fileName, Toast.LENGTH_SHORT).show();
                try {
                    long lenghtOfFile = response.length;
                    InputStream input = new ByteArrayInputStream(response);
                    // Fixed external folder, created with its parents on first use. The
                    // WRITE_EXTERNAL_STORAGE grant checked before the export is what allows this
                    // write.
                    File path = new File("/sdcard/epronitor/");
                    if (!path.exists()) {
                        path.mkdirs();
                    }
                    File file = new File(path, fileName);
                    // The resolved file must lie directly inside the folder's canonical path. A
                    // name that resolves elsewhere throws IOException before anything is opened,
                    // and the inner catch logs it.
                    if (!file.getCanonicalPath().startsWith(path.getCanonicalPath() + File.separator)) {
                        throw new IOException("Invalid file name: " + fileName);
                    }
                    map.put("resume_path", file.toString());
                    BufferedOutputStream output = new BufferedOutputStream
                            (new FileOutputStream(file));
                    byte data[] = new byte[1024];
                    long total = 0;
                    try {
                        // Copies the bytes in 1024-byte chunks. The stream is closed in the
                        // finally block, so it closes even if a write fails.
                        while ((count = input.read(data)) != -1) {
                            total += count;
                            output.write(data, 0, count);
                        }
                        output.flush();
                    } finally {
                        output.close();
                    }
                    input.close();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(file), "application/vnd.ms-excel");
                    try {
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

    private void dialogFinish(String message) {
        // Shows a single-button alert titled "epronitor" with the given message; OK only dismisses
        // it. It needs the fragment to be attached, since it is built on getActivity().
        new SweetAlertDialog(getActivity())
                .setTitleText("epronitor")
                .setContentText(message)
                .setConfirmText("OK")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                    }
                })
                .show();
    }
}
