/*
 * Loads a company's energy meter tree from the server and lets the user walk it with up to four
 * cascading spinners. It then fetches the readings for the chosen leaf, lists them, and refreshes
 * them on a timer. apiGetSpinnerItems parses the JSON into nested SpinnerModal lists rooted at
 * spin1. dataLoad fills the spinners along the first-entry path and wires their listeners. Any
 * leaf reached calls loadData, which stops the timer, shows the rows and, on success, calls
 * startTimer. startTimer stores the leaf ids for onResume and schedules refreshData every 50 s;
 * onPause and onDestroy stop it.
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
import tallano.solution.epronitor.adapter.AdapterEnergyOnlineMonitoring;
import tallano.solution.epronitor.constructor.SpinnerModal;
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
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.jaredrummler.materialspinner.MaterialSpinner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A support-library Fragment; every network callback and spinner listener below runs on the main
 * thread and writes the shared fields declared here.
 */
public class FragmentEnergyOnlineMonitoring extends Fragment {

    /**
     * Root view inflated in onCreateView; all view lookups go through it.
     */
    private View v;
    private SharedPreference mSharedPreference;
    private TextView txtCompanyName, txtDate, txtSynchronizeTime;
    private RecyclerView recyclerViewReadings;
    private MaterialSpinner spinner1, spinner2, spinner3, spinner4;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment,
     * which is where the timer task posts refreshData.
     */
    private Handler mTimerHandler = new Handler();
    /**
     * Replaced by startTimer on each successful load; stopTimer only cancels it, so a non-null
     * value does not mean it is still running.
     */
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Readings currently shown, one map per row with the keys ParName, ParValue and ParUnit,
     * passed to the adapter.
     */
    ArrayList<HashMap<String, String>> readingList;
    /**
     * Null until the first successful load; refreshData builds one only when it is still null,
     * otherwise it hands the new list to the existing adapter.
     */
    private AdapterEnergyOnlineMonitoring adapter;
    /**
     * Parent and leaf id of the last leaf whose readings loaded successfully; onResume uses them
     * to reload, and they stay empty until then.
     */
    private String saveParentId = null, saveChildId = null;

    /**
     * Display names for spinner1 to spinner4, kept in the same order as the SpinnerModal list
     * behind each spinner, so a spinner position is also an index into that list.
     */
    private ArrayList<String> arraySpin1, arraySpin2, arraySpin3, arraySpin4;
    /**
     * spin1 is the root of the parsed tree and lives for the fragment's view; spin2 to spin5 are
     * scratch lists that the parser restarts for each node, each then owned by its parent
     * SpinnerModal.
     */
    ArrayList<SpinnerModal> spin1, spin2, spin3, spin4, spin5;
    /**
     * The SpinnerModal lists currently behind spinner2, spinner3 and spinner4; the listeners read
     * them by spinner position to find the chosen node.
     */
    ArrayList<SpinnerModal> idSp2, idSp3, idSp4;

    /**
     * Inflates the layout, resets the tree and leaf ids, sets the header texts and starts the tree
     * request; the view returns before any data arrives, so the spinners stay empty until the
     * response is parsed.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_energy_online_monitoring, container, false);
        mSharedPreference = new SharedPreference(getActivity());

        // Empty strings keep onResume from calling loadData until some leaf has loaded once and
        // startTimer has stored real ids.
        saveChildId = "";
        saveParentId = "";
        // spin1 must start empty because the parser only appends to it; spin2 to spin5 are
        // replaced during parsing anyway.
        spin1 = new ArrayList<>();
        spin2 = new ArrayList<>();
        spin3 = new ArrayList<>();
        spin4 = new ArrayList<>();
        spin5 = new ArrayList<>();

        // Today's date on the device clock, formatted day-month-year with dashes, is shown once
        // and not updated while the fragment stays open.
        Calendar c = Calendar.getInstance();
        System.out.println("Current time => " + c.getTime());
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        String formattedDate = df.format(c.getTime());

        txtDate = v.findViewById(R.id.txt_date);
        txtDate.setText("Dt: " + formattedDate);
        txtSynchronizeTime = v.findViewById(R.id.txtSynchronizeTime);
        txtCompanyName = v.findViewById(R.id.txt_energy_online_name);
        // The company name comes from stored preferences, not from the tree response.
        txtCompanyName.setText(mSharedPreference.getCOMPANY_NAME());
        recyclerViewReadings = v.findViewById(R.id.recycle_view_online_energy_list);

        spinner1 = v.findViewById(R.id.spinner1);
        spinner2 = v.findViewById(R.id.spinner2);
        spinner3 = v.findViewById(R.id.spinner3);
        spinner4 = v.findViewById(R.id.spinner4);

        // Triggers the whole chain: the response handler builds the tree and calls dataLoad, which
        // may in turn call loadData.
        apiGetSpinnerItems();
        return v;
    }

    /**
     * Fills the spinners by following the first entry at each level and attaches the four
     * selection listeners. Example: spin1 is [A], A has children [B1, B2], B1 has children [C1],
     * and C1 has none. Then spinner2 shows B1 and B2, spinner3 shows C1 with no fourth level, and
     * since arraySpin3 has one entry, loadData(C1 parent id, C1 id) runs.
     */
    private void dataLoad() {
        arraySpin1 = new ArrayList<>();
        arraySpin2 = new ArrayList<>();
        arraySpin3 = new ArrayList<>();
        arraySpin4 = new ArrayList<>();
        // Names are copied in list order, so spinner1 position i always refers to spin1.get(i).
        for (int i = 0; i < spin1.size(); i++) {
             arraySpin1.add(spin1.get(i).getName());
        }
        // A null or empty child list marks a leaf in the parsed tree; only the first top-level
        // entry is followed here.
        if (spin1.get(0).getLstSpinnerModals() != null && spin1.get(0).getLstSpinnerModals().size() > 0) {
            for (int j = 0; j < spin1.get(0).getLstSpinnerModals().size(); j++) {
                arraySpin2.add(spin1.get(0).getLstSpinnerModals().get(j).getName());
            }
        }
        // setItems is skipped for empty name lists, so a spinner with nothing to show keeps
        // whatever items the layout gave it.
        if (arraySpin1.size() > 0) {
            spinner1.setItems(arraySpin1);
        }
        if (arraySpin2.size() > 0) {
            spinner2.setItems(arraySpin2);
            spinner2.setSelectedIndex(0);

            // idSp2 now matches spinner2's items index by index, which the spinner2 and spinner3
            // listeners depend on.
            idSp2 = spin1.get(0).getLstSpinnerModals();

            // Only the default second-level entry (index 0) is opened to fill spinner3.
            if (idSp2.get(0).getLstSpinnerModals() != null && idSp2.get(0).getLstSpinnerModals().size() > 0) {
                arraySpin3 = new ArrayList<>();
                for (int k = 0; k < idSp2.get(0).getLstSpinnerModals().size(); k++) {
                    arraySpin3.add(idSp2.get(0).getLstSpinnerModals().get(k).getName());
                }
                Log.e("arraySpin3", " " + arraySpin3.size());
                if (arraySpin3.size() > 0) {
                    idSp3 = idSp2.get(0).getLstSpinnerModals();
                    Log.e("idSp3", " " + idSp3.size());
                    spinner3.setItems(arraySpin3);
                    spinner3.setSelectedIndex(0);
                    spinner3.setVisibility(View.VISIBLE);

                    // If the default third-level entry has children, they become spinner4's items;
                    // otherwise the third-level list itself is the last level.
                    if (idSp3.get(0).getLstSpinnerModals() != null && idSp3.get(0).getLstSpinnerModals().size() > 0) {

                        idSp4 = idSp3.get(0).getLstSpinnerModals();
                        arraySpin4 = new ArrayList<>();
                        for (int l = 0; l < idSp3.get(0).getLstSpinnerModals().size(); l++) {
                            arraySpin4.add(idSp3.get(0).getLstSpinnerModals().get(l).getName());
                        }
                        Log.e("arraySpin4", " " + arraySpin4.size());
                        if (arraySpin4.size() > 0) {
                            idSp4 = idSp3.get(0).getLstSpinnerModals();
                            Log.e("idSp4", " " + idSp4.size());
                            spinner4.setItems(arraySpin4);
                            spinner4.setSelectedIndex(0);
                            spinner4.setVisibility(View.VISIBLE);
                            // Data loads by itself only when the chain under the defaults ends in
                            // exactly one fourth-level entry. With several entries the user
                            // chooses one from spinner4.
                            if (arraySpin4.size() == 1 && idSp4 != null && idSp4.size() == 1) {
                                loadData(idSp4.get(0).getParentId(), idSp4.get(0).getId());
                            }
                        }
                    } else {
                        // With no fourth level, the default third-level entry is the leaf, but
                        // data loads by itself only when it is the sole entry in its list.
                        if (arraySpin3.size() == 1 && idSp3 != null && idSp3.size() == 1) {
                            loadData(idSp3.get(0).getParentId(), idSp3.get(0).getId());
                        }
                    }
                }
            }
        }

        // Rebuilds levels two to four for the chosen first-level entry, again following index 0
        // below it, and loads data by the same single-entry rule as the initial fill.
        spinner1.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                // Levels three and four are hidden first, so they only reappear if the new branch
                // actually reaches them.
                spinner3.setVisibility(View.GONE);
                spinner4.setVisibility(View.GONE);
                arraySpin2 = new ArrayList<>();
                // position indexes spin1 directly because arraySpin1 was built from spin1 in
                // order.
                if (spin1.get(position).getLstSpinnerModals() != null && spin1.get(position).getLstSpinnerModals().size() > 0) {
                    for (int m = 0; m < spin1.get(position).getLstSpinnerModals().size(); m++) {
                        arraySpin2.add(spin1.get(position).getLstSpinnerModals().get(m).getName());
                    }
                }

                // Without second-level entries, spinner2 is hidden, so its previous items, which
                // belong to another branch, cannot be picked.
                if (arraySpin2.size() > 0) {
                    spinner2.setVisibility(View.VISIBLE);
                    spinner2.setItems(arraySpin2);
                    spinner2.setSelectedIndex(0);
                    // idSp2 must be replaced along with spinner2's items, or the spinner2 and
                    // spinner3 listeners would index the previous branch.
                    idSp2 = spin1.get(position).getLstSpinnerModals();

                    // Follows the first second-level entry of the new branch to fill spinner3.
                    if (idSp2.get(0).getLstSpinnerModals() != null && idSp2.get(0).getLstSpinnerModals().size() > 0) {
                        arraySpin3 = new ArrayList<>();
                        for (int k = 0; k < idSp2.get(0).getLstSpinnerModals().size(); k++) {
                            arraySpin3.add(idSp2.get(0).getLstSpinnerModals().get(k).getName());
                        }
                        Log.e("arraySpin3", " " + arraySpin3.size());
                        if (arraySpin3.size() > 0) {
                            idSp3 = idSp2.get(0).getLstSpinnerModals();
                            spinner3.setItems(arraySpin3);
                            spinner3.setSelectedIndex(0);
                            spinner3.setVisibility(View.VISIBLE);
                            Log.e("idSp3", " " + idSp3.size());

                            if (idSp3.get(0).getLstSpinnerModals() != null && idSp3.get(0).getLstSpinnerModals().size() > 0) {

                                idSp4 = idSp3.get(0).getLstSpinnerModals();
                                arraySpin4 = new ArrayList<>();
                                for (int l = 0; l < idSp3.get(0).getLstSpinnerModals().size(); l++) {
                                    arraySpin4.add(idSp3.get(0).getLstSpinnerModals().get(l).getName());
                                }
                                Log.e("arraySpin4", " " + arraySpin4.size());
                                if (arraySpin4.size() > 0) {
                                    idSp4 = idSp3.get(0).getLstSpinnerModals();
                                    Log.e("idSp4", " " + idSp4.size());
                                    spinner4.setItems(arraySpin4);
                                    spinner4.setSelectedIndex(0);
                                    spinner4.setVisibility(View.VISIBLE);
                                    if (arraySpin4.size() == 1 && idSp4 != null && idSp4.size() == 1) {
                                        loadData(idSp4.get(0).getParentId(), idSp4.get(0).getId());
                                    }
                                }
                            } else {
                                if (arraySpin3.size() == 1 && idSp3 != null && idSp3.size() == 1) {
                                    loadData(idSp3.get(0).getParentId(), idSp3.get(0).getId());
                                }
                            }
                        }
                    }
                } else {
                    // A first-level entry without children hides spinner2 and does not call
                    // loadData for that entry.
                    spinner2.setVisibility(View.GONE);
                }
            }
        });

        // Rebuilds levels three and four for the chosen second-level entry, or loads that entry
        // directly when it has no children.
        spinner2.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                spinner3.setVisibility(View.GONE);
                spinner4.setVisibility(View.GONE);
                // The list is taken again from spinner1's current selection, so this listener
                // always indexes the branch that spinner1 shows.
                idSp2 = spin1.get(spinner1.getSelectedIndex()).getLstSpinnerModals();
                if (idSp2.get(position).getLstSpinnerModals() != null && idSp2.get(position).getLstSpinnerModals().size() > 0) {
                    arraySpin3 = new ArrayList<>();
                    for (int k = 0; k < idSp2.get(position).getLstSpinnerModals().size(); k++) {
                        arraySpin3.add(idSp2.get(position).getLstSpinnerModals().get(k).getName());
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
                            for (int l = 0; l < idSp3.get(0).getLstSpinnerModals().size(); l++) {
                                arraySpin4.add(idSp3.get(0).getLstSpinnerModals().get(l).getName());
                            }
                            Log.e("arraySpin4", " " + arraySpin4.size());
                            if (arraySpin4.size() > 0) {
                                idSp4 = idSp3.get(0).getLstSpinnerModals();
                                Log.e("idSp4", " " + idSp4.size());
                                spinner4.setItems(arraySpin4);
                                spinner4.setSelectedIndex(0);
                                spinner4.setVisibility(View.VISIBLE);
                                if (arraySpin4.size() == 1 && idSp4 != null && idSp4.size() == 1) {
                                    loadData(idSp4.get(0).getParentId(), idSp4.get(0).getId());
                                }
                            }
                        } else {
                            if (arraySpin3.size() == 1 && idSp3 != null && idSp3.size() == 1) {
                                loadData(idSp3.get(0).getParentId(), idSp3.get(0).getId());
                            }
                        }
                    }
                } else {
                    // A second-level entry with no children is a leaf, so its own parent id and id
                    // are loaded.
                    loadData(idSp2.get(position).getParentId(), idSp2.get(position).getId());
                }
            }
        });

        spinner3.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                // spinner4 is hidden first, so it stays hidden when the chosen third-level entry
                // is a leaf.
                spinner4.setVisibility(View.GONE);
                // The third-level list comes from spinner2's current index, and position selects
                // within it. spinner4 is filled from the chosen entry. It loads data when that list
                // has exactly one entry, or for the chosen entry itself when it has no children.
                idSp3 = idSp2.get(spinner2.getSelectedIndex()).getLstSpinnerModals();
                if (idSp3.get(position).getLstSpinnerModals() != null && idSp3.get(position).getLstSpinnerModals().size() > 0) {
                    arraySpin4 = new ArrayList<>();
                    for (int l = 0; l < idSp3.get(position).getLstSpinnerModals().size(); l++) {
                        arraySpin4.add(idSp3.get(position).getLstSpinnerModals().get(l).getName());
                    }
                    Log.e("arraySpin4", " " + arraySpin4.size());
                    if (arraySpin4.size() > 0) {
                        idSp4 = idSp3.get(position).getLstSpinnerModals();
                        spinner4.setItems(arraySpin4);
                        spinner4.setSelectedIndex(0);
                        spinner4.setVisibility(View.VISIBLE);
                        Log.e("idSp4", " " + idSp4.size());
                        if (arraySpin4.size() == 1 && idSp4 != null && idSp4.size() == 1) {
                            loadData(idSp4.get(0).getParentId(), idSp4.get(0).getId());
                        }
                    }
                } else {
                    // A third-level entry with no children is a leaf and loads at once, whatever
                    // the size of its list.
                    loadData(idSp3.get(position).getParentId(), idSp3.get(position).getId());
                }
            }
        });

        // Every choice in spinner4 loads data, because the spinners go no deeper than the fourth
        // level.
        spinner4.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                // The fourth-level list comes from spinner3's current index; the chosen entry is
                // the leaf whose data loads.
                idSp4 = idSp3.get(spinner3.getSelectedIndex()).getLstSpinnerModals();
                // Example: if spinner3 sits at index 1 and the user picks position 2 here, the
                // leaf is the third child of idSp3's second entry.
                loadData(idSp4.get(position).getParentId(), idSp4.get(position).getId());
            }
        });
    }

    /**
     * Fetches the readings for one leaf with a progress dialog and replaces the list. On success
     * it starts the refresh timer for the same ids; on any failure the timer stays stopped.
     */
    private void loadData(final String parentId, final String id) {
        // Stops refreshes for the previous leaf before this request goes out, so the timer cannot
        // overwrite the new readings with the old leaf's data.
        stopTimer();
        // Shown here and hidden in both the success and error paths below.
        Common.PDialogShow(getActivity());
        // Example: with parentId "7" the request goes to OnlineDataUrlGet followed by "7"; the
        // leaf id is used only to pick the array from the answer.
        StringRequest strReqData = new StringRequest(Request.Method.GET, AppUrl.OnlineDataUrlGet + parentId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("responseData", response);
                        // The dialog is hidden before parsing, so a parse failure below does not
                        // leave it on screen.
                        Common.PDialogHide();
                        try {
                            JSONObject userObject = new JSONObject(response);
                            // A body with success other than 1 changes nothing on screen, and the
                            // timer stays stopped.
                            if (userObject.has("success")) {
                                int strSuccess = userObject.getInt("success");
                                if (strSuccess == 1) {

                                    String responseTime = userObject.getString("responseTime");
                                    // responseTime is parsed with Common.dateFormatServer and shown
                                    // with Common.dateFormatSync. If parsing fails, the exception
                                    // skips the list update and the timer start.
                                    SimpleDateFormat format1 = new SimpleDateFormat(Common.dateFormatServer);
                                    SimpleDateFormat format2 = new SimpleDateFormat(Common.dateFormatSync);
                                    Date date = format1.parse(responseTime);
                                    System.out.println(format2.format(date));
                                    txtSynchronizeTime.setText("Last sync: " + format2.format(date));

                                    // The URL carries only the parent id, and the rows for this
                                    // leaf are the array keyed by its own id. For example, with id
                                    // "12" the rows come from the "12" array. A missing key
                                    // throws, and the generic catch below drops the whole update
                                    // without starting the timer. Each answer fills a list of
                                    // its own, so two loads in flight do not add to one list.
                                    readingList = new ArrayList<>();
                                    JSONArray arrayId = userObject.getJSONArray("" + id);
                                    for (int i = 0; i < arrayId.length(); i++) {
                                        JSONObject dataLoad = arrayId.getJSONObject(i);
                                        String parameterName = dataLoad.getString("parameter_fullname");
                                        String parameterValue = dataLoad.getString("value");
                                        String parameterUnit = dataLoad.getString("unit");
                                        HashMap<String, String> map = new HashMap<>();
                                        map.put("ParName", parameterName);
                                        map.put("ParValue", parameterValue);
                                        map.put("ParUnit", parameterUnit);
                                        readingList.add(map);
                                    }

                                    // A new adapter and layout manager are set on every successful
                                    // load, replacing whatever list the RecyclerView showed
                                    // before.
                                    adapter = new AdapterEnergyOnlineMonitoring(getActivity(), readingList);
                                    RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                                    recyclerViewReadings.setLayoutManager(mLayoutManager);
                                    recyclerViewReadings.setAdapter(adapter);
                                    // The timer is started only here, after the rows are shown, so
                                    // a failed load leaves no refresh running.
                                    startTimer(parentId, id);

                                }
                            } else if (userObject.has("status_code")) {
                                // The server can report errors inside an HTTP success body through
                                // status_code; only 500, 401, 404 and 406 are acted on, and other
                                // codes are ignored.
                                int statusCode = userObject.getInt("status_code");
                                if (statusCode == 500) {
                                    dialogFinish("Any Server error");
                                } else if (statusCode == 401) {
                                    // On 401 the token refresh service is stopped and the stored
                                    // session is cleared through logoutUser.
                                    getActivity().stopService(new Intent(getActivity(), LoginTokenRefreshService.class));
                                    mSharedPreference.logoutUser();
                                } else if (statusCode == 404) {
                                    dialogFinish("Not Found");
                                } else if (statusCode == 406) {
                                    dialogFinish("Not Acceptable");
                                }
                            }
                        } catch (JSONException e) {
                            // JSON errors are only printed; the list and the sync time keep their
                            // previous values.
                            e.printStackTrace();
                        } catch (Exception e) {
                            // Catches the responseTime parse error and any other runtime failure,
                            // with the same effect as a JSON error.
                            e.printStackTrace();
                        } finally {
                            // Runs after both catches, so the dialog is hidden whatever happened
                            // above.
                            Common.PDialogHide();
                        }
                    }
                }, new Response.ErrorListener() {

            // Handles HTTP error statuses and transport failures; each branch hides the progress
            // dialog itself before showing a message.
            @Override
            public void onErrorResponse(VolleyError error) {

                try {
                    // networkResponse is set only when the server actually answered with a status.
                    NetworkResponse response = error.networkResponse;
                    if (response != null) {
                        if (response.data != null) {
                            // 404, 500 and 401 get their own handling; any other status falls to
                            // default.
                            switch (response.statusCode) {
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
                                case 401:
                                    Log.e("401", "401" + error);
                                    Common.PDialogHide();
                                    getActivity().stopService(new Intent(getActivity(), LoginTokenRefreshService.class));
                                    mSharedPreference.logoutUser();
                                    break;
                                // Example: a 403 answer reaches this default branch and shows "Not
                                // Acceptable", since every code not listed above lands here.
                                default:
                                    Log.e("406", "Other " + error);
                                    Common.PDialogHide();
                                    dialogFinish("Not Acceptable");
                                    break;
                            }
                        }
                    } else {
                        // No network response, as for a timeout or a failed connection, is
                        // reported as a server error.
                        Common.PDialogHide();
                        dialogFinish("Any Server error");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }) {

            // Volley asks for the headers when it performs the request, so the bearer token is
            // read from preferences then, not when the request is built.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", "Bearer " + mSharedPreference.getCOMPANY_TOKEN());
                return params;
            }
        };
        // Each attempt may wait 30000 ms (30 s) before timing out, with Volley's default retry
        // count and backoff multiplier.
        strReqData.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Sent on the app-wide queue held by AppController, without a tag.
        AppController.getInstance().addToRequestQueue(strReqData);
    }

    /**
     * Shows a one-button alert with the given message; OK only dismisses the dialog, and the
     * fragment stays as it is.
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

    /**
     * mTimer is cancelled but kept. Its cancelled tasks are purged, and startTimer replaces it
     * with a new Timer on the next successful load.
     */
    private void stopTimer() {
        // mTimer is null until the first successful load, so calls from onPause or loadData before
        // then do nothing.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
        }
    }

    /**
     * Remembers the leaf for onResume and replaces any running timer with one that refreshes the
     * same leaf.
     */
    private void startTimer(final String parentId, final String id) {
        // Stored before the timer starts, so onResume reloads exactly the leaf whose data is on
        // screen.
        saveParentId = parentId;
        saveChildId = id;
        // A timer left from an earlier load is cancelled before the field is replaced.
        stopTimer();
        mTimer = new Timer();
        // A new task is built each time because a TimerTask cannot be scheduled twice.
        mTimerTask = new TimerTask() {
            public void run() {
                mTimerHandler.post(new Runnable() {
                    public void run() {
                        refreshData(parentId, id);
                    }
                });
            }
        };
        // The first refresh runs 50 s after a successful load, then every 50 s (50000 ms delay and
        // period). The Timer thread only posts to mTimerHandler, so refreshData and its view
        // updates run on the looper that handler was built on, not on the Timer thread.
        mTimer.schedule(mTimerTask, 50000, 50000);
    }

    /**
     * Refreshes the readings for a leaf without any progress dialog and reuses the adapter when
     * one exists. It does not touch the timer, so refreshes keep running after a failed refresh.
     */
    private void refreshData(final String parentId, final String id) {
        // A fresh list is made before the request is sent, and the response handler below fills
        // it.
        readingList = new ArrayList<>();
        StringRequest strReqData = new StringRequest(Request.Method.GET, AppUrl.OnlineDataUrlGet + parentId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("responseData1", response);
                        try {
                            JSONObject userObject = new JSONObject(response);
                            // As in loadData, a success value other than 1 leaves the shown rows
                            // unchanged.
                            if (userObject.has("success")) {
                                int strSuccess = userObject.getInt("success");
                                if (strSuccess == 1) {

                                    String responseTime = userObject.getString("responseTime");
                                    SimpleDateFormat format1 = new SimpleDateFormat(Common.dateFormatServer);
                                    SimpleDateFormat format2 = new SimpleDateFormat(Common.dateFormatSync);
                                    Date date = format1.parse(responseTime);
                                    System.out.println(format2.format(date));
                                    txtSynchronizeTime.setText("Last sync: " + format2.format(date));

                                    JSONArray arrayId = userObject.getJSONArray("" + id);

                                    for (int i = 0; i < arrayId.length(); i++) {

                                        JSONObject dataLoad = arrayId.getJSONObject(i);
                                        String parameterName = dataLoad.getString("parameter_fullname");
                                        String parameterValue = dataLoad.getString("value");
                                        String parameterUnit = dataLoad.getString("unit");
                                        HashMap<String, String> map = new HashMap<>();
                                        map.put("ParName", parameterName);
                                        map.put("ParValue", parameterValue);
                                        map.put("ParUnit", parameterUnit);
                                        readingList.add(map);
                                    }

                                    // adapter is null only when no loadData has succeeded yet;
                                    // otherwise the same adapter and layout manager are kept.
                                    if (adapter == null) {
                                        adapter = new AdapterEnergyOnlineMonitoring(getActivity(), readingList);
                                        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                                        recyclerViewReadings.setLayoutManager(mLayoutManager);
                                        recyclerViewReadings.setAdapter(adapter);
                                    } else {
                                        // The adapter gets the new list, so the scroll position
                                        // and layout manager stay as they are.
                                        adapter.setNewList(readingList);
                                    }
                                }
                            } else if (userObject.has("status_code")) {
                                // Same status_code handling as loadData, so a 401 during a
                                // background refresh also logs the user out.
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
                        } catch (JSONException e) {
                            // Parse failures are printed and the previous readings remain on
                            // screen until the next tick.
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            // Mirrors loadData's error handling, so a failing refresh shows an alert on each tick
            // while the timer keeps running.
            @Override
            public void onErrorResponse(VolleyError error) {

                try {
                    NetworkResponse response = error.networkResponse;
                    if (response != null) {
                        if (response.data != null) {
                            switch (response.statusCode) {
                                case 404:
                                    Log.e("404", "404" + error);
                                    // refreshData shows no dialog of its own, so this hide only
                                    // closes one that was already open.
                                    Common.PDialogHide();
                                    dialogFinish("Not Found");
                                    break;
                                case 500:
                                    Log.e("500", "500" + error);
                                    Common.PDialogHide();
                                    dialogFinish("Any Server error");
                                    break;
                                case 401:
                                    Log.e("401", "401" + error);
                                    Common.PDialogHide();
                                    getActivity().stopService(new Intent(getActivity(), LoginTokenRefreshService.class));
                                    mSharedPreference.logoutUser();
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

            // The token is read from preferences on each refresh, so a token changed in between is
            // used on the next tick.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", "Bearer " + mSharedPreference.getCOMPANY_TOKEN());
                return params;
            }
        };
        // Same 30 s per-attempt timeout as loadData.
        strReqData.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(strReqData);
    }

    /**
     * Requests the company's energy tree and turns it into nested SpinnerModal lists under spin1,
     * then calls dataLoad. Each node supplies id, name, parent_id and children, and a null child
     * list marks a leaf.
     */
    private void apiGetSpinnerItems() {
        // The progress dialog is hidden at the start of the response handler, in its finally
        // block, and in the error branches.
        Common.PDialogShow(getActivity());
        // The company id from preferences is put into the path followed by "/energy"; for company
        // id 5 the path ends in "5/energy".
        JsonObjectRequest jsonObjReqToken = new JsonObjectRequest(Request.Method.GET, AppUrl.OnlineSpinnerUrlGet + mSharedPreference.getCOMPANY_ID() + "/energy", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Common.PDialogHide();
                        try {
                            // The body is re-parsed into a separate object; reading it changes
                            // nothing in the response Volley passed in.
                            JSONObject userObject = new JSONObject(response.toString());
                            if (userObject.has("success")) {
                                int strSuccess = userObject.getInt("success");
                                if (strSuccess == 1) {
                                    // The tree sits under payload, inside an object keyed by the
                                    // company id as text, and its top-level nodes are that
                                    // object's children.
                                    JSONObject jsonPayload = userObject.getJSONObject("payload");
                                    JSONObject jsonCompanyId = jsonPayload.getJSONObject("" + mSharedPreference.getCOMPANY_ID());
                                    Log.e("jsonCompanyId>>", jsonCompanyId.toString());

                                    //1st level
                                    JSONArray jsonArraySpin1 = jsonCompanyId.getJSONArray("children");
                                    // An empty top-level array leaves spin1 empty before dataLoad
                                    // is called.
                                    if(jsonArraySpin1 != null && jsonArraySpin1.length()>0) {
                                        for (int sp1 = 0; sp1 < jsonArraySpin1.length(); sp1++) {
                                            // A fresh list is started for each first-level node,
                                            // so each node owns its own second-level list. spin3,
                                            // spin4 and spin5 are started the same way one, two
                                            // and three levels down.
                                            spin2 = new ArrayList<>();
                                            // Every level reads the same three fields; parent_id
                                            // is what loadData later puts in the request URL.
                                            JSONObject jsonSp1 = jsonArraySpin1.getJSONObject(sp1);
                                            String idSp1 = jsonSp1.getString("id");
                                            String nameSp1 = jsonSp1.getString("name");
                                            String parentIdSp1 = jsonSp1.getString("parent_id");
                                            Log.e("jsonCompanyId1>>", idSp1);
                                            Log.e("jsonCompanyId1>>", nameSp1);

                                            //2nd level
                                            JSONArray jsonArraySpin2 = jsonSp1.getJSONArray("children");
                                            if(jsonArraySpin2 != null && jsonArraySpin2.length()>0) {
                                                for (int sp2 = 0; sp2 < jsonArraySpin2.length(); sp2++) {
                                                    // Restarted for each second-level node, so each node
                                                    // gets its own third-level list as its children.
                                                    spin3 = new ArrayList<>();
                                                    JSONObject jsonSp2 = jsonArraySpin2.getJSONObject(sp2);
                                                    String idSp2 = jsonSp2.getString("id");
                                                    String nameSp2 = jsonSp2.getString("name");
                                                    String parentIdSp2 = jsonSp2.getString("parent_id");
                                                    Log.e("jsonCompanyId2>>", idSp2);
                                                    Log.e("jsonCompanyId2>>", nameSp2);

                                                    //3rd level
                                                    JSONArray jsonArraySpin3 = jsonSp2.getJSONArray("children");
                                                    if(jsonArraySpin3 != null && jsonArraySpin3.length()>0) {
                                                        for (int sp3 = 0; sp3 < jsonArraySpin3.length(); sp3++) {
                                                            spin4 = new ArrayList<>();
                                                            JSONObject jsonSp3 = jsonArraySpin3.getJSONObject(sp3);
                                                            String idSp3 = jsonSp3.getString("id");
                                                            String nameSp3 = jsonSp3.getString("name");
                                                            String parentIdSp3 = jsonSp3.getString("parent_id");
                                                            Log.e("jsonCompanyId3>>", idSp3);
                                                            Log.e("jsonCompanyId3>>", nameSp3);

                                                            //4th level
                                                            JSONArray jsonArraySpin4 = jsonSp3.getJSONArray("children");

                                                            if(jsonArraySpin4 != null && jsonArraySpin4.length()>0) {
                                                                for (int sp4 = 0; sp4 < jsonArraySpin4.length(); sp4++) {
                                                                    // Restarted for each fourth-level node and filled
                                                                    // only with fifth-level entries that are themselves
                                                                    // leaves.
                                                                    spin5 = new ArrayList<>();
                                                                    JSONObject jsonSp4 = jsonArraySpin4.getJSONObject(sp4);
                                                                    String idSp4 = jsonSp4.getString("id");
                                                                    String nameSp4 = jsonSp4.getString("name");
                                                                    String parentIdSp4 = jsonSp4.getString("parent_id");
                                                                    Log.e("jsonCompanyId4>>", idSp4);
                                                                    Log.e("jsonCompanyId4>>", nameSp4);

                                                                    //5th level
                                                                    JSONArray jsonArraySpin5 = jsonSp4.getJSONArray("children");
                                                                    if(jsonArraySpin5 != null && jsonArraySpin5.length()>0) {
                                                                        for (int sp5 = 0; sp5 < jsonArraySpin5.length(); sp5++) {
                                                                            JSONObject jsonSp5 = jsonArraySpin5.getJSONObject(sp5);
                                                                            String idSp5 = jsonSp5.getString("id");
                                                                            String nameSp5 = jsonSp5.getString("name");
                                                                            String parentIdSp5 = jsonSp5.getString("parent_id");
                                                                            Log.e("jsonCompanyId5>>", idSp5);
                                                                            Log.e("jsonCompanyId5>>", nameSp5);

                                                                            //6th level
                                                                            JSONArray jsonArraySpin6 = jsonSp5.getJSONArray("children");
                                                                            // A fifth-level entry is kept only when its own
                                                                            // children array is empty; entries that have further
                                                                            // children are left out of spin5.
                                                                            if(jsonArraySpin6 == null || jsonArraySpin6.length()<=0) {

                                                                                spin5.add(new SpinnerModal(idSp5, nameSp5, parentIdSp5, null));
                                                                            }
                                                                        }
                                                                        // A fourth-level node with a non-empty children
                                                                        // array gets spin5 as its list, even when none of
                                                                        // its fifth-level entries were kept.
                                                                        spin4.add(new SpinnerModal(idSp4, nameSp4, parentIdSp4, spin5));
                                                                    }else {
                                                                        // A null list marks this fourth-level node as a leaf
                                                                        // for the spinner listeners.
                                                                        spin4.add(new SpinnerModal(idSp4, nameSp4, parentIdSp4, null));
                                                                    }
                                                                }
                                                                spin3.add(new SpinnerModal(idSp3, nameSp3, parentIdSp3, spin4));
                                                            }else {
                                                                spin3.add(new SpinnerModal(idSp3, nameSp3, parentIdSp3, null));
                                                            }
                                                        }
                                                        spin2.add(new SpinnerModal(idSp2, nameSp2, parentIdSp2, spin3));
                                                    }else {
                                                        spin2.add(new SpinnerModal(idSp2, nameSp2, parentIdSp2, null));
                                                    }
                                                }
                                                // Each node is appended only after its whole subtree
                                                // is built, so spin1 keeps the server's top-level
                                                // order.
                                                spin1.add(new SpinnerModal(idSp1, nameSp1, parentIdSp1, spin2));
                                            }else {
                                                spin1.add(new SpinnerModal(idSp1, nameSp1, parentIdSp1, null));
                                            }
                                        }
                                    }
                                    // Runs only after the full tree is built, because dataLoad
                                    // reads spin1 and its nested lists.
                                    dataLoad();
                                    // At this point spin2 to spin4 hold only the lists built for
                                    // the last node at their level, so these sizes are not totals.
                                    Log.e("arraySizesp1", "" + spin1.size());
                                    Log.e("arraySizesp2", "" + spin2.size());
                                    Log.e("arraySizesp3", "" + spin3.size());
                                    Log.e("arraySizesp4", "" + spin4.size());
                                }
                            } else if (response.has("status_code")) {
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
                            // Any exception, including one thrown inside dataLoad, is logged here
                            // and the spinners stay as far as they got.
                            Log.e("Exception>>", e.toString());
                        } finally {
                            // Also hides the dialog when parsing fails, so it never stays on
                            // screen after a parse error.
                            Common.PDialogHide();
                        }
                    }
                }, new Response.ErrorListener() {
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
                                case 500:
                                    Log.e("500", "500" + error);
                                    Common.PDialogHide();
                                    dialogFinish("Any Server error");
                                    break;
                                case 401:
                                    Log.e("401", "401" + error);
                                    Common.PDialogHide();
                                    getActivity().stopService(new Intent(getActivity(), LoginTokenRefreshService.class));
                                    mSharedPreference.logoutUser();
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
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", "Bearer " + mSharedPreference.getCOMPANY_TOKEN());
                return params;
            }
        };
        jsonObjReqToken.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request is queued with its own tag, unlike the reading requests.
        AppController.getInstance().addToRequestQueue(jsonObjReqToken, "tag_get_frag_online_energy");
    }

    /**
     * Stops the refresh timer when the fragment is destroyed, so no refresh is posted to it
     * afterwards.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopTimer();
    }
    /**
     * Stops refreshes while the fragment is not in the foreground; onResume restarts them through
     * a full load.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopTimer();
    }
    /**
     * Reloads the last shown leaf, which also restarts the timer if the load succeeds.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Both ids must be non-null and non-empty; they only become so after a successful load, so
        // the first resume after onCreateView does nothing here.
        if(!(saveParentId == null) && !saveParentId.equals("") && !(saveChildId == null) && !saveChildId.equals("")){
            loadData(saveParentId, saveChildId);
        }
    }
}
