/*
 * Shows a company's live production readings, refreshed every 50 seconds while the fragment is
 * visible. onResume starts a Timer whose task posts apiGetListItems to the handler. That request
 * groups the readings by response key into the shared mobileOSes list, then calls
 * apiGetSpinnerItems, which fetches the company's hierarchy into nested SpinnerModal lists.
 * dataLoad then pairs each group with a node name from that tree and installs a new
 * RecyclerAdapter. onCreateView must run before the first tick, because the views, mobileOSes and
 * the SharedPreference used for the company id and bearer token are set there; onPause and
 * onDestroy cancel the timer.
 */
package tallano.solution.epronitor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tallano.solution.epronitor.R;
import tallano.solution.epronitor.constructor.SpinnerModal;
import tallano.solution.epronitor.exapanddable_list.IdTitleName;
import tallano.solution.epronitor.exapanddable_list.MobileOS;
import tallano.solution.epronitor.exapanddable_list.Phone;
import tallano.solution.epronitor.exapanddable_list.RecyclerAdapter;
import tallano.solution.epronitor.service.LoginTokenRefreshService;
import tallano.solution.epronitor.servicecontroller.AppController;
import tallano.solution.epronitor.util.AppUrl;
import tallano.solution.epronitor.util.Common;
import tallano.solution.epronitor.util.SharedPreference;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the views and the parsed data that the three chained steps share. Each tick refills this
 * data rather than adding to it.
 */
public class FragmentProductionNewOnlineMonitoring extends Fragment {

    private View v;
    private RecyclerView recyclerView;
    /**
     * One MobileOS per data key of the latest readings response, each holding that key's readings.
     * It is cleared and refilled on each response and handed to the adapter by dataLoad.
     */
    private ArrayList<MobileOS> mobileOSes;
    /**
     * A new instance is assigned on every dataLoad call, so this only holds the adapter built on
     * the latest tick.
     */
    private RecyclerAdapter adapter;
    private TextView txtDate, txtCompanyName, txtSynchronizeTime;
    private SharedPreference mSharedPreference;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the fragment. Timer callbacks arrive on the Timer's own thread and are moved here
     * before any view or request code runs.
     */
    private Handler mTimerHandler = new Handler();
    /**
     * A cancelled Timer cannot schedule again, so startTimer creates a new one on every resume
     * instead of reusing this one.
     */
    private Timer mTimer;
    /**
     * Level 1 of the hierarchy tree: the nodes directly under the company object. spin2 to spin5
     * hold the child lists one to four levels further down while apiGetSpinnerItems builds the
     * tree, and dataLoad reuses them as cursors while walking it.
     */
    ArrayList<SpinnerModal> spin1;
    ArrayList<SpinnerModal> spin2;
    ArrayList<SpinnerModal> spin3;
    ArrayList<SpinnerModal> spin4;
    ArrayList<SpinnerModal> spin5;
    /**
     * Replaced together with mTimer on each resume; each task only posts apiGetListItems to the
     * handler.
     */
    private TimerTask mTimerTask;

    public FragmentProductionNewOnlineMonitoring() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.fragment_product_new_online_monitoring, container, false);

        //shared preference
        mSharedPreference = new SharedPreference(getActivity());
        // Created here so the lists exist before the first response. apiGetSpinnerItems later
        // clears spin1 and assigns new lists to spin2 to spin5.
        spin1 = new ArrayList<>();
        spin2 = new ArrayList<>();
        spin3 = new ArrayList<>();
        spin4 = new ArrayList<>();
        spin5 = new ArrayList<>();

        //-----------time data capture------------
        Calendar c = Calendar.getInstance();
        System.out.println("Current time => " + c.getTime());
        // The date is formatted once when the view is created. The 50-second refresh does not
        // update it, so it can fall behind if the screen stays open past midnight.
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        String formattedDate = df.format(c.getTime());

        //-----------set date in text View
        txtDate = v.findViewById(R.id.txt_date);
        txtDate.setText("Dt: " + formattedDate);
        // Filled only by responses that carry a responseTime key; until then it keeps the text
        // from the layout.
        txtSynchronizeTime = v.findViewById(R.id.txtSynchronizeTime);
        txtCompanyName = v.findViewById(R.id.txt_energy_online_name);
        // The company name comes from SharedPreference, which also supplies the company id and
        // token for every request below.
        txtCompanyName.setText(mSharedPreference.getCOMPANY_NAME());
        // list that shows the monitoring data
        recyclerView = v.findViewById(R.id.recycler_view);
        // This must exist before the timer starts, because the first tick runs at once (delay 0)
        // and clears this list.
        mobileOSes = new ArrayList<>();

        return v;
    }

    @Override
    public void onDestroy() {
        // stopTimer is called again after onPause has already run it. Calling Timer.cancel a
        // second time has no effect, so this is harmless.
        super.onDestroy();
        stopTimer();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopTimer();
    }

    @Override
    public void onResume() {
        // Paired with onPause, so each visible period runs on its own Timer, and the readings are
        // fetched at once on every return to the screen.
        super.onResume();
        startTimer();
    }


    /*
    * handle timer
    * */
    private void stopTimer() {
        // mTimer is null only before the first resume.
        if (mTimer != null) {
            // cancel stops any further runs of the task, and purge removes the cancelled task from
            // the timer's queue. Both calls apply to the timer created by the latest startTimer.
            mTimer.cancel();
            mTimer.purge();
        }
    }

    private void startTimer() {
        // The timer is replaced without cancelling the old one. This relies on onPause having
        // already stopped it, which holds in the usual resume and pause order.
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            public void run() {
                // TimerTask.run executes on the Timer's background thread. Posting moves the
                // request setup, and any view updates in its listeners, onto the handler's thread.
                mTimerHandler.post(new Runnable() {
                    public void run() {
                        apiGetListItems();
                    }
                });
            }
        };

        // Delay 0 and period 50000 ms: the first fetch runs immediately, then about every 50 s.
        // Timer.schedule uses fixed-delay timing, so a late run pushes the following runs back
        // instead of bunching them up.
        mTimer.schedule(mTimerTask, 0, 50000);
    }

    /**
     * Sends the same request as apiGetListItems and parses it the same way, but shows no progress
     * dialog. Its success path also has no finally that hides one. It still chains into
     * apiGetSpinnerItems, whose finally hides the dialog.
     */
    private void apiGetListItemsWithoutDialog() {

        // making json object requesrt
        JsonObjectRequest jsonObjReqToken = new JsonObjectRequest(Request.Method.GET,
                AppUrl.OnlineDataUrlGet + mSharedPreference.getCOMPANY_ID() + "/production",
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("ResponseProdList>>", response.toString());
                        try {
                            mobileOSes.clear();
                            ArrayList<Phone> arrayDetails = new ArrayList<>();

                            JSONObject jsonResponse = new JSONObject(response.toString());
                            for (@SuppressWarnings("rawtypes") Iterator iteratorCat = jsonResponse.keys(); iteratorCat.hasNext(); ) {
                                String keyCat = (String) iteratorCat.next();
                                if (!keyCat.equalsIgnoreCase("success")) {
                                    if (keyCat.equalsIgnoreCase("responseTime")) {
                                        String sycTime = jsonResponse.getString("responseTime");
                                        SimpleDateFormat format1 = new SimpleDateFormat(Common.dateFormatServer);
                                        SimpleDateFormat format2 = new SimpleDateFormat(Common.dateFormatSync);
                                        // A ParseException thrown here ends the key loop and jumps
                                        // to the catch, so apiGetSpinnerItems is not called for
                                        // this response.
                                        Date date = format1.parse(sycTime);
                                        System.out.println(format2.format(date));
                                        txtSynchronizeTime.setText("Last sync: " + format2.format(date));
                                    } else {
                                        JSONArray dataJsonArray = jsonResponse.getJSONArray(keyCat);
                                        for (int i = 0; i < dataJsonArray.length(); i++) {
                                            JSONObject dataJsonObject = dataJsonArray.getJSONObject(i);
                                            String strDateTime = dataJsonObject.getString("DateTime");
                                            int strParaId = dataJsonObject.getInt("parameter_id");
                                            String strParaFullName = dataJsonObject.getString("parameter_fullname");
                                            String strValue = dataJsonObject.getString("value");
                                            dataJsonObject.getString("associated_graph");
                                            String strUnit = dataJsonObject.getString("unit");
                                            // adding data to details array
                                            arrayDetails.add(new Phone(keyCat, String.valueOf(strParaId),
                                                    strDateTime, strParaFullName, strValue, strUnit));

                                        }
                                        // arrayDetails is replaced right after this line, so each
                                        // MobileOS keeps its own filled list and the next key
                                        // starts empty.
                                        mobileOSes.add(new MobileOS(keyCat, arrayDetails));
                                        arrayDetails = new ArrayList<>();
                                    }
                                }
                            }
                            apiGetSpinnerItems(mobileOSes);

                        } catch (Exception e) {
                            Log.e("Exception>>", e.toString());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            VolleyLog.d("ResponseEnergyFrag>>", "Error: " + error.getMessage());
                            NetworkResponse response = error.networkResponse;
                            // Uses the same status handling as apiGetListItems below.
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
        // 30000 ms is the initial socket timeout. Volley's default retry count and backoff
        // multiplier decide how many times, and with what growing timeout, a timed-out request is
        // retried.
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObjReqToken.setRetryPolicy(policy);
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReqToken, "tag_get_frag_online_energy");
    }

    /*
    * this method is called every 50s from the timer
    * */
    private void apiGetListItems() {
        // The dialog shown here is hidden again by this response's finally, by the error listener,
        // or later by apiGetSpinnerItems and dataLoad.
        Common.PDialogShow(getActivity());
        // making json object requesrt
        JsonObjectRequest jsonObjReqToken = new JsonObjectRequest(Request.Method.GET,
                AppUrl.OnlineDataUrlGet + mSharedPreference.getCOMPANY_ID() + "/production",
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("ResponseProdList>>", response.toString());
                        try {
                            // Cleared before parsing, so each response replaces the groups of the
                            // previous tick rather than adding to them.
                            mobileOSes.clear();
                            ArrayList<Phone> arrayDetails = new ArrayList<>();

                            JSONObject jsonResponse = new JSONObject(response.toString());
                            // Every top-level key except success and responseTime is a group name
                            // whose value must be an array of readings. For example,
                            // {"success":1,"12":[{..},{..}]} becomes one MobileOS titled "12" with
                            // two Phone entries. Groups are added in the order the keys iterator
                            // returns them.
                            for (@SuppressWarnings("rawtypes") Iterator iteratorCat = jsonResponse.keys(); iteratorCat.hasNext(); ) {
                                String keyCat = (String) iteratorCat.next();
                                // The key comparisons ignore case, so "Success" or "RESPONSETIME"
                                // are skipped or treated as the time as well.
                                if (!keyCat.equalsIgnoreCase("success")) {
                                    if (keyCat.equalsIgnoreCase("responseTime")) {
                                        String sycTime = jsonResponse.getString("responseTime");
                                        SimpleDateFormat format1 = new SimpleDateFormat(Common.dateFormatServer);
                                        SimpleDateFormat format2 = new SimpleDateFormat(Common.dateFormatSync);
                                        // The response time is parsed with Common.dateFormatServer and
                                        // shown with Common.dateFormatSync. If parsing fails, the
                                        // remaining keys are skipped.
                                        Date date = format1.parse(sycTime);
                                        System.out.println(format2.format(date));
                                        txtSynchronizeTime.setText("Last sync: " + format2.format(date));
                                    } else {
                                        // getJSONArray throws if any other key holds a value that
                                        // is not an array. That aborts the whole parse, and this
                                        // tick's hierarchy request is never sent.
                                        JSONArray dataJsonArray = jsonResponse.getJSONArray(keyCat);
                                        for (int i = 0; i < dataJsonArray.length(); i++) {
                                            JSONObject dataJsonObject = dataJsonArray.getJSONObject(i);
                                            String strDateTime = dataJsonObject.getString("DateTime");
                                            // parameter_id must be numeric because getInt is used;
                                            // the value is stored in the Phone as a string.
                                            int strParaId = dataJsonObject.getInt("parameter_id");
                                            String strParaFullName = dataJsonObject.getString("parameter_fullname");
                                            String strValue = dataJsonObject.getString("value");
                                            // The value is discarded, but the call still requires
                                            // the key: a reading without associated_graph throws
                                            // and stops the parse.
                                            dataJsonObject.getString("associated_graph");
                                            String strUnit = dataJsonObject.getString("unit");
                                            // adding data to details array
                                            arrayDetails.add(new Phone(keyCat, String.valueOf(strParaId),
                                                    strDateTime, strParaFullName, strValue, strUnit));

                                        }
                                        mobileOSes.add(new MobileOS(keyCat, arrayDetails));
                                        arrayDetails = new ArrayList<>();
                                    }
                                }
                            }
                            // The readings are not shown yet. apiGetSpinnerItems fetches the
                            // hierarchy, and its dataLoad step builds the adapter from this list.
                            apiGetSpinnerItems(mobileOSes);

                        } catch (Exception e) {
                            Log.e("Exception>>", e.toString());
                        } finally {
                            // This runs right after apiGetSpinnerItems has only queued its
                            // request, so the dialog closes before the hierarchy arrives.
                            Common.PDialogHide();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            VolleyLog.d("ResponseEnergyFrag>>", "Error: " + error.getMessage());
                            NetworkResponse response = error.networkResponse;
                            // A null networkResponse means no HTTP reply arrived, for example
                            // after the final timeout or with no connection. Only the dialog is
                            // hidden, and the next tick tries again.
                            if (response != null) {
                                if (response.data != null) {
                                    // For 401, the token refresh service is stopped and the user
                                    // is logged out through SharedPreference. 404, 500 and every
                                    // other status each show a message dialog. The timer keeps
                                    // running in every case.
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
                                        // Any status other than 401, 404 and 500 ends up here and
                                        // is reported as Not Acceptable, so 403 and 503 also show
                                        // that text.
                                        default:
                                            Log.e("406", "Other " + error);
                                            Common.PDialogHide();
                                            dialogFinish("Not Acceptable");
                                            break;
                                    }
                                }
                            } else {
                                Common.PDialogHide();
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
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObjReqToken.setRetryPolicy(policy);
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReqToken, "tag_get_frag_online_energy");
    }

    /*
    * this method call api to get spinner
    * */
    private void apiGetSpinnerItems(final ArrayList<MobileOS> mobileOSes) {
        for (int h = 0; h < mobileOSes.size(); h++) {
            Log.e("spinName>>", "" + mobileOSes.get(h).getTitle());
        }
        // making json object requesrt
        JsonObjectRequest jsonObjReqToken = new JsonObjectRequest(Request.Method.GET,
                AppUrl.OnlineSpinnerUrlGet + mSharedPreference.getCOMPANY_ID() + "/production",
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONObject userObject = new JSONObject(response.toString());
                            // A body that has success is used only when success is 1. Any other
                            // value is ignored: no message is shown and the list is not rebuilt.
                            if (response.has("success")) {
                                int strSuccess = userObject.getInt("success");
                                if (strSuccess == 1) {
                                    JSONObject jsonPayload = userObject.getJSONObject("payload");
                                    // The payload is keyed by the company id as text. The object
                                    // under that key must hold a children array, which becomes
                                    // level 1 of the tree.
                                    JSONObject jsonCompanyId = jsonPayload.getJSONObject("" + mSharedPreference.getCOMPANY_ID());    // json object for company id
                                    Log.e("jsonCompanyId>>", jsonCompanyId.toString());
                                    JSONArray jsonArraySpin1 = jsonCompanyId.getJSONArray("children"); // array for spin1
                                    // Each tick rebuilds the tree, so spin1 holds only this
                                    // response's top-level nodes. An empty "children" array at the
                                    // top leaves spin1 empty, but dataLoad still runs.
                                    spin1.clear();
                                    if (jsonArraySpin1 != null && jsonArraySpin1.length() > 0) {
                                        for (int sp1 = 0; sp1 < jsonArraySpin1.length(); sp1++) {
                                            // A fresh child list for each level-1 node, so every
                                            // node gets its own children. spin3 to spin5 are
                                            // reset the same way one to three levels down.
                                            spin2 = new ArrayList<SpinnerModal>();
                                            JSONObject jsonSp1 = jsonArraySpin1.getJSONObject(sp1);
                                            // id, name and parent_id are read with getString at
                                            // every level. A node missing any of them throws and
                                            // discards the whole tree for this tick.
                                            String idSp1 = jsonSp1.getString("id");
                                            String nameSp1 = jsonSp1.getString("name");
                                            String parentIdSp1 = jsonSp1.getString("parent_id");

                                            Log.e("jsonCompanyId1>>", idSp1);
                                            Log.e("jsonCompanyId1>>", nameSp1);
                                            // getJSONArray throws instead of returning null, so
                                            // every node at every level must carry a children key,
                                            // even when its array is empty.
                                            JSONArray jsonArraySpin2 = jsonSp1.getJSONArray("children"); // array for spin2
                                            if (jsonArraySpin2 != null && jsonArraySpin2.length() > 0) {
                                                for (int sp2 = 0; sp2 < jsonArraySpin2.length(); sp2++) {
                                                    spin3 = new ArrayList<SpinnerModal>();
                                                    JSONObject jsonSp2 = jsonArraySpin2.getJSONObject(sp2);
                                                    String idSp2 = jsonSp2.getString("id");
                                                    String nameSp2 = jsonSp2.getString("name");
                                                    String parentIdSp2 = jsonSp2.getString("parent_id");

                                                    Log.e("jsonCompanyId2>>", idSp2);
                                                    Log.e("jsonCompanyId2>>", nameSp2);
                                                    JSONArray jsonArraySpin3 = jsonSp2.getJSONArray("children"); // array for spin3
                                                    if (jsonArraySpin3 != null && jsonArraySpin3.length() > 0) {
                                                        for (int sp3 = 0; sp3 < jsonArraySpin3.length(); sp3++) {
                                                            spin4 = new ArrayList<SpinnerModal>();
                                                            JSONObject jsonSp3 = jsonArraySpin3.getJSONObject(sp3);
                                                            String idSp3 = jsonSp3.getString("id");
                                                            String nameSp3 = jsonSp3.getString("name");
                                                            String parentIdSp3 = jsonSp3.getString("parent_id");

                                                            Log.e("jsonCompanyId3>>", idSp3);
                                                            Log.e("jsonCompanyId3>>", nameSp3);

                                                            JSONArray jsonArraySpin4 = jsonSp3.getJSONArray("children"); // array for spin4
                                                            if (jsonArraySpin4 != null && jsonArraySpin4.length() > 0) {
                                                                for (int sp4 = 0; sp4 < jsonArraySpin4.length(); sp4++) {
                                                                    spin5 = new ArrayList<SpinnerModal>();
                                                                    JSONObject jsonSp4 = jsonArraySpin4.getJSONObject(sp4);
                                                                    String idSp4 = jsonSp4.getString("id");
                                                                    String nameSp4 = jsonSp4.getString("name");
                                                                    String parentIdSp4 = jsonSp4.getString("parent_id");

                                                                    Log.e("jsonCompanyId4>>", idSp4);
                                                                    Log.e("jsonCompanyId4>>", nameSp4);
                                                                    JSONArray jsonArraySpin5 = jsonSp4.getJSONArray("children"); // array for spin5
                                                                    if (jsonArraySpin5 != null && jsonArraySpin5.length() > 0) {
                                                                        for (int sp5 = 0; sp5 < jsonArraySpin5.length(); sp5++) {
                                                                            JSONObject jsonSp5 = jsonArraySpin5.getJSONObject(sp5);
                                                                            String idSp5 = jsonSp5.getString("id");
                                                                            String nameSp5 = jsonSp5.getString("name");
                                                                            String parentIdSp5 = jsonSp5.getString("parent_id");

                                                                            Log.e("jsonCompanyId5>>", idSp5);
                                                                            Log.e("jsonCompanyId5>>", nameSp5);

                                                                            // Level 5 is the deepest level kept: a level-5 node
                                                                            // is stored only when it has no children of its own.
                                                                            JSONArray jsonArraySpin6 = jsonSp5.getJSONArray("children");
                                                                            if (jsonArraySpin6 == null || jsonArraySpin6.length() <= 0) {
                                                                                spin5.add(new SpinnerModal(idSp5, nameSp5, parentIdSp5, null));
                                                                            }
                                                                        }
                                                                        // If every level-5 child had children of its own,
                                                                        // spin5 is still empty here, and the level-4 node
                                                                        // gets an empty list instead of null. dataLoad
                                                                        // checks the size as well as null, so it treats both
                                                                        // as having no children.
                                                                        spin4.add(new SpinnerModal(idSp4, nameSp4, parentIdSp4, spin5));
                                                                    } else {
                                                                        // A node without children stores null as its child
                                                                        // list; levels 1 to 3 below follow the same rule.
                                                                        spin4.add(new SpinnerModal(idSp4, nameSp4, parentIdSp4, null));
                                                                    }
                                                                }
                                                                // spin4 now holds every level-4 child of this
                                                                // level-3 node. The next pass of the sp3 loop
                                                                // assigns a new list, so this node keeps this one.
                                                                spin3.add(new SpinnerModal(idSp3, nameSp3, parentIdSp3, spin4));
                                                            } else {
                                                                spin3.add(new SpinnerModal(idSp3, nameSp3, parentIdSp3, null));
                                                            }
                                                        }
                                                        spin2.add(new SpinnerModal(idSp2, nameSp2, parentIdSp2, spin3));
                                                    } else {
                                                        spin2.add(new SpinnerModal(idSp2, nameSp2, parentIdSp2, null));
                                                    }
                                                }
                                                spin1.add(new SpinnerModal(idSp1, nameSp1, parentIdSp1, spin2));
                                            } else {
                                                spin1.add(new SpinnerModal(idSp1, nameSp1, parentIdSp1, null));
                                            }
                                        }
                                    }
                                    // spin2 to spin4 still point to the lists of the last node
                                    // built at each level, so these logs show only those sizes,
                                    // not totals.
                                    Log.e("arraySizesp1", "" + spin1.size());
                                    Log.e("arraySizesp2", "" + spin2.size());
                                    Log.e("arraySizesp3", "" + spin3.size());
                                    Log.e("arraySizesp4", "" + spin4.size());
                                    // Only the success == 1 path reaches dataLoad, which is the
                                    // only place the list on screen is rebuilt.
                                    dataLoad(mobileOSes, spin1);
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
                        } catch (Exception e) {
                            Log.e("Exception>>", e.toString());
                        } finally {
                            // Hides the dialog whether the tree was built, ignored or failed to
                            // parse.
                            Common.PDialogHide();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            VolleyLog.d("ResponseEnergyFrag>>", "Error: " + error.getMessage());
                            NetworkResponse response = error.networkResponse;
                            // Same status handling as the readings request. When this request
                            // fails, dataLoad does not run for this tick.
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
        // Uses the same 30 s initial timeout and default retry settings as the readings request.
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObjReqToken.setRetryPolicy(policy);
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReqToken, "tag_get_frag_online_energy");
    }

    /*
      * this method matches the data titles with the spinner names and loads the list
      * */
    private void dataLoad(ArrayList<MobileOS> mobileOSes, ArrayList<SpinnerModal> spin1) {
        // Built fresh on every call, so pairs from an earlier tick never carry over.
        ArrayList<IdTitleName> arrayTitleName = new ArrayList<>();
        for (int i = 0; i < mobileOSes.size(); i++) {
            for (int s1 = 0; s1 < spin1.size(); s1++) {
                if (spin1.get(s1).getLstSpinnerModals() != null && spin1.get(s1).getLstSpinnerModals().size() > 0) {
                    for (int sp1 = 0; sp1 < spin1.get(s1).getLstSpinnerModals().size(); sp1++) {
                        // The id is compared as a string, so the group key must match the id's
                        // text exactly apart from case. For example, "17" matches id "17" but not
                        // "017".
                        if (spin1.get(s1).getLstSpinnerModals().get(sp1).getId().equalsIgnoreCase(mobileOSes.get(i).getTitle())) { //matched
                            Log.e("spin1>>", "" + spin1.get(s1).getLstSpinnerModals().get(sp1).getId() + " " + mobileOSes.get(i).getTitle());
                            arrayTitleName.add(new IdTitleName(mobileOSes.get(i).getTitle(), spin1.get(s1).getName()));
                        } else {
                            // The walk goes down a level only from a child that did not match.
                            // Here spin2 is set to point into the tree rather than to a new list,
                            // so the walk overwrites the fields that apiGetSpinnerItems set.
                            spin2 = spin1.get(s1).getLstSpinnerModals();
                            for (int s2 = 0; s2 < spin2.size(); s2++) {
                                if (spin2.get(s2).getLstSpinnerModals() != null && spin2.get(s2).getLstSpinnerModals().size() > 0) {
                                    for (int sp2 = 0; sp2 < spin2.get(s2).getLstSpinnerModals().size(); sp2++) {
                                        // A level-3 id that matches records the level-2 node's
                                        // name.
                                        if (spin2.get(s2).getLstSpinnerModals().get(sp2).getId().equalsIgnoreCase(mobileOSes.get(i).getTitle())) { //matched
                                            Log.e("spin2>>", "" + spin2.get(s2).getLstSpinnerModals().get(sp2).getId() + " " + mobileOSes.get(i).getTitle());
                                            arrayTitleName.add(new IdTitleName(mobileOSes.get(i).getTitle(), spin2.get(s2).getName()));
                                        } else {
                                            spin3 = spin2.get(s2).getLstSpinnerModals();
                                            for (int s3 = 0; s3 < spin3.size(); s3++) {
                                                if (spin3.get(s3).getLstSpinnerModals() != null && spin3.get(s3).getLstSpinnerModals().size() > 0) {
                                                    for (int sp3 = 0; sp3 < spin3.get(s3).getLstSpinnerModals().size(); sp3++) {
                                                        // A level-4 id that matches records the level-3
                                                        // node's name.
                                                        if (spin3.get(s3).getLstSpinnerModals().get(sp3).getId().equalsIgnoreCase(mobileOSes.get(i).getTitle())) { //matched
                                                            Log.e("spin3>>", "" + spin3.get(s3).getLstSpinnerModals().get(sp3).getId() + " " + mobileOSes.get(i).getTitle());
                                                            arrayTitleName.add(new IdTitleName(mobileOSes.get(i).getTitle(), spin3.get(s3).getName()));
                                                        } else {
                                                            spin4 = spin3.get(s3).getLstSpinnerModals();
                                                            for (int s4 = 0; s4 < spin4.size(); s4++) {
                                                                if (spin4.get(s4).getLstSpinnerModals() != null && spin4.get(s4).getLstSpinnerModals().size() > 0) {
                                                                    for (int sp4 = 0; sp4 < spin4.get(s4).getLstSpinnerModals().size(); sp4++) {
                                                                        // Level-5 ids are compared here; a match records the
                                                                        // level-4 node's name.
                                                                        if (spin4.get(s4).getLstSpinnerModals().get(sp4).getId().equalsIgnoreCase(mobileOSes.get(i).getTitle())) { //matched
                                                                            Log.e("spin4>>", "" + spin4.get(s4).getLstSpinnerModals().get(sp4).getId() + " " + mobileOSes.get(i).getTitle());
                                                                            arrayTitleName.add(new IdTitleName(mobileOSes.get(i).getTitle(), spin4.get(s4).getName()));
                                                                        } else {
                                                                            spin5 = spin4.get(s4).getLstSpinnerModals();
                                                                            for (int s5 = 0; s5 < spin5.size(); s5++) {
                                                                                if (spin5.get(s5).getLstSpinnerModals() != null && spin5.get(s5).getLstSpinnerModals().size() > 0) {
                                                                                    for (int sp5 = 0; sp5 < spin5.get(s5).getLstSpinnerModals().size(); sp5++) {
                                                                                        if (spin5.get(s5).getLstSpinnerModals().get(sp5).getId().equalsIgnoreCase(mobileOSes.get(i).getTitle())) { //matched
                                                                                            Log.e("spin5>>", "" + spin5.get(s5).getLstSpinnerModals().get(sp5).getId() + " " + mobileOSes.get(i).getTitle());
                                                                                            arrayTitleName.add(new IdTitleName(mobileOSes.get(i).getTitle(), spin5.get(s5).getName()));
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

        }
        // A new layout manager and a new adapter are set on every call, so each tick replaces the
        // whole list rather than updating rows.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // create an Object for Adapter
        adapter = new RecyclerAdapter(getActivity(), mobileOSes, arrayTitleName);
        // set the adapter object to the Recyclerview
        recyclerView.setAdapter(adapter);
        // Hides the dialog here as well, so it is closed once the list is in place, before the
        // spinner response's finally runs.
        Common.PDialogHide();
    }

    /**
     * Shows a one-button message dialog. OK only dismisses it; the fragment and the timer are left
     * as they are, so the next failing tick can show another one.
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
                })
                .show();
    }

}
