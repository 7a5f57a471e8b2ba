/*
 * Shows live water readings for the logged-in company. apiGetSpinnerItems downloads the company's
 * hierarchy into nested SpinnerModal lists rooted in spin1, then calls dataLoad, which fills up to
 * four cascading MaterialSpinners and attaches their listeners. Whenever a leaf entry is settled,
 * either by the user or because a level has just one entry, loadData fetches its readings into the
 * RecyclerView and starts a Timer that calls refreshData every 50 seconds. The last loaded ids are
 * kept so onResume can reload them, and onPause and onDestroy cancel the timer. A 401 from any
 * request stops the token refresh service and logs the user out.
 */
package tallano.solution.epronitor.fragment;

import android.annotation.SuppressLint;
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

public class FragmentWaterOnlineMonitoring extends Fragment {
    private SharedPreference mSharedPreference;
    private View v;
    private TextView txtCompanyName, txtDate, txtSynchronizeTime;
    private RecyclerView recyclerViewReadings;
    private AdapterEnergyOnlineMonitoring adapter;
    /**
     * Rows for the readings list. Each map holds the keys ParName, ParValue and ParUnit, filled
     * from a reading's parameter_fullname, value and unit, and the list is what
     * AdapterEnergyOnlineMonitoring receives.
     */
    ArrayList<HashMap<String, String>> readingList;
    /**
     * Display names for spinners one to four, rebuilt from the SpinnerModal lists whenever a level
     * above changes. Index i of each name list matches index i of the list it was built from,
     * which is how a spinner position is mapped back to an entry.
     */
    private ArrayList<String> arraySpin1, arraySpin2, arraySpin3, arraySpin4;
    /**
     * spin1 holds the top of the parsed hierarchy for the fragment's lifetime. spin2 to spin5 are
     * only working lists during parsing and end up pointing at the last list built. idSp2, idSp3
     * and idSp4 are the child lists currently shown in spinners two to four.
     */
    ArrayList<SpinnerModal> spin1, spin2, spin3, spin4, spin5, idSp2, idSp3, idSp4;
    private MaterialSpinner spinner1, spinner2, spinner3, spinner4;
    /**
     * Timer and task for the periodic refresh; each startTimer replaces both.
     */
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that
     * constructed the fragment. The timer task uses it to run refreshData there rather than on the
     * Timer's own thread.
     */
    private Handler mTimerHandler = new Handler();
    /**
     * Ids of the last entry whose readings loaded successfully; startTimer sets them and onResume
     * reloads them. onCreateView resets both to the empty string, which onResume treats as nothing
     * to reload.
     */
    private String saveParentId = null;
    private String saveChildId = null;

    /**
     * Inflates the layout and fills the date, the company name and the view references, then
     * starts the hierarchy request. The spinners get their items and listeners only later, from
     * dataLoad, once that request succeeds.
     */
    @SuppressLint("LongLogTag")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_water_online_monitoring, container, false);
        mSharedPreference = new SharedPreference(getActivity());
        // Reset before any load so that onResume, which runs after this, does not reload an entry
        // from an earlier view of this fragment.
        saveChildId = "";
        saveParentId = "";
        // Fresh lists each time the view is created, so a repeated onCreateView does not append
        // the hierarchy to the one parsed before.
        spin1 = new ArrayList<>();
        spin2 = new ArrayList<>();
        spin3 = new ArrayList<>();
        spin4 = new ArrayList<>();
        spin5 = new ArrayList<>();
        //date
        Calendar c = Calendar.getInstance();
        System.out.println("Current time => " + c.getTime());
        // Day-month-year with a four-digit year, in the device's default time zone and locale.
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        String formattedDate = df.format(c.getTime());
        txtDate = v.findViewById(R.id.txt_date);
        txtDate.setText("Dt: " + formattedDate);
        txtSynchronizeTime = v.findViewById(R.id.txtSynchronizeTime);
        txtCompanyName = v.findViewById(R.id.txt_energy_online_name);
        txtCompanyName.setText(mSharedPreference.getCOMPANY_NAME());
        recyclerViewReadings = v.findViewById(R.id.recycle_view_online_energy_list);
        spinner1 = v.findViewById(R.id.spinner1);
        spinner2 = v.findViewById(R.id.spinner2);
        spinner3 = v.findViewById(R.id.spinner3);
        spinner4 = v.findViewById(R.id.spinner4);
        apiGetSpinnerItems();
        return v;
    }

    /**
     * Runs once, after apiGetSpinnerItems has parsed the hierarchy. It shows every first-level
     * name in spinner1 and walks the chain of first entries as far down as it goes, filling
     * spinners two to four. It then attaches listeners that repeat the same walk from whichever
     * entry the user picks. It reads spin1.get(0) without a size check, so it expects at least one
     * first-level entry; with none, the exception ends in the caller's catch.
     */
    private void dataLoad() {
        arraySpin1 = new ArrayList<>();
        arraySpin2 = new ArrayList<>();
        arraySpin3 = new ArrayList<>();
        arraySpin4 = new ArrayList<>();
        for (int i = 0; i < spin1.size(); i++) {
            arraySpin1.add(spin1.get(i).getName());
        }
        // A null child list and an empty one are both treated as no children, here and at every
        // level below.
        if (spin1.get(0).getLstSpinnerModals() != null && spin1.get(0).getLstSpinnerModals().size() > 0) {
            for (int j = 0; j < spin1.get(0).getLstSpinnerModals().size(); j++) {
                arraySpin2.add(spin1.get(0).getLstSpinnerModals().get(j).getName());
            }
        }
        if (arraySpin1.size() > 0) {
            // spinner1 lists every first-level entry, but the walk below follows only the first
            // one; walks from other entries happen in spinner1's listener.
            spinner1.setItems(arraySpin1);
        }
        if (arraySpin2.size() > 0) {
            spinner2.setItems(arraySpin2);
            spinner2.setSelectedIndex(0);
            // idSp2 must be set before spinner3's listener fires, because that listener indexes it
            // with spinner2's selection.
            idSp2 = spin1.get(0).getLstSpinnerModals();
            // Example: first level [A], A's children [B1, B2], B1's children [C1], and C1 has no
            // children. Spinner2 shows B1 and B2 and spinner3 shows C1. Because C1 is the only
            // third-level entry, the else branch below loads C1 at once. When the first
            // second-level entry has no children, this walk loads nothing.
            if (idSp2.get(0).getLstSpinnerModals() != null && idSp2.get(0).getLstSpinnerModals().size() > 0) {
                arraySpin3 = new ArrayList<>();
                for (int k = 0; k < idSp2.get(0).getLstSpinnerModals().size(); k++) {
                    arraySpin3.add(idSp2.get(0).getLstSpinnerModals().get(k).getName());
                }
                Log.e("arraySpin3", " " + arraySpin3.size());
                if (arraySpin3.size() > 0) {
                    idSp3 = idSp2.get(0).getLstSpinnerModals();
                    Log.e("idSp3", " " + idSp3.size());
                    spinner3.setVisibility(View.VISIBLE);
                    spinner3.setItems(arraySpin3);
                    spinner3.setSelectedIndex(0);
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
                            // Data loads automatically only when the chain of first entries ends
                            // in exactly one fourth-level item. With more than one, the user chooses
                            // one from spinner4.
                            if (arraySpin4.size() == 1 && idSp4 != null && idSp4.size() == 1) {
                                loadData(idSp4.get(0).getParentId(), idSp4.get(0).getId());
                            }
                        }
                    } else {
                        // With several third-level entries and a childless first one, nothing
                        // loads until the user picks an entry in spinner3.
                        if (arraySpin3.size() == 1 && idSp3 != null && idSp3.size() == 1) {
                            loadData(idSp3.get(0).getParentId(), idSp3.get(0).getId());
                        }
                    }
                }
            }
        }
        // Hides the lower spinners first, so a level stays hidden unless the chosen entry's
        // subtree reaches it. The walk below then repeats dataLoad's steps starting from the
        // chosen entry instead of the first.
        spinner1.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                spinner2.setVisibility(View.GONE);
                spinner3.setVisibility(View.GONE);
                spinner4.setVisibility(View.GONE);
                arraySpin2 = new ArrayList<>();
                // If the chosen entry has no children, arraySpin2 stays empty, spinner2 stays
                // hidden, and nothing is loaded.
                if (spin1.get(position).getLstSpinnerModals() != null && spin1.get(position).getLstSpinnerModals().size() > 0) {
                    for (int j = 0; j < spin1.get(position).getLstSpinnerModals().size(); j++) {
                        arraySpin2.add(spin1.get(position).getLstSpinnerModals().get(j).getName());
                    }
                }
                if (arraySpin2.size() > 0) {
                    spinner2.setVisibility(View.VISIBLE);
                    spinner2.setItems(arraySpin2);
                    spinner2.setSelectedIndex(0);
                    // Kept so that the spinner2 and spinner3 listeners resolve positions against
                    // the children of the entry chosen here.
                    idSp2 = spin1.get(position).getLstSpinnerModals();
                    // Unlike the spinner2 listener, this walk loads nothing when the first
                    // second-level entry has no children.
                    if (idSp2.get(0).getLstSpinnerModals() != null && idSp2.get(0).getLstSpinnerModals().size() > 0) {
                        arraySpin3 = new ArrayList<>();
                        for (int k = 0; k < idSp2.get(0).getLstSpinnerModals().size(); k++) {
                            arraySpin3.add(idSp2.get(0).getLstSpinnerModals().get(k).getName());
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
                }
            }
        });
        // Re-reads idSp2 from spinner1's current selection, so that position indexes the same list
        // whose names spinner2 shows.
        spinner2.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                spinner3.setVisibility(View.GONE);
                spinner4.setVisibility(View.GONE);
                // Example: spinner1 is on A and A's children are [B1, B2], so picking position 1
                // selects B2. If B2 has no children, B2's readings load through the else branch;
                // otherwise spinner3 is filled from B2's children.
                idSp2 = spin1.get(spinner1.getSelectedIndex()).getLstSpinnerModals();
                if (idSp2.get(position).getLstSpinnerModals() != null && idSp2.get(position).getLstSpinnerModals().size() > 0) {
                    arraySpin3 = new ArrayList<>();
                    for (int k = 0; k < idSp2.get(position).getLstSpinnerModals().size(); k++) {
                        arraySpin3.add(idSp2.get(position).getLstSpinnerModals().get(k).getName());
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
                    // A second-level entry without children is itself the leaf to monitor.
                    loadData(idSp2.get(position).getParentId(), idSp2.get(position).getId());
                }
            }
        });
        // Resolves position against the children of spinner2's current selection within idSp2, so
        // idSp2 must already hold the list shown in spinner2.
        spinner3.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                spinner4.setVisibility(View.GONE);
                idSp3 = idSp2.get(spinner2.getSelectedIndex()).getLstSpinnerModals();
                if (idSp3.get(position).getLstSpinnerModals() != null && idSp3.get(position).getLstSpinnerModals().size() > 0) {
                    arraySpin4 = new ArrayList<>();
                    for (int l = 0; l < idSp3.get(position).getLstSpinnerModals().size(); l++) {
                        arraySpin4.add(idSp3.get(position).getLstSpinnerModals().get(l).getName());
                    }
                    Log.e("arraySpin4", " " + arraySpin4.size());
                    if (arraySpin4.size() > 0) {
                        idSp4 = idSp3.get(position).getLstSpinnerModals();
                        spinner4.setVisibility(View.VISIBLE);
                        spinner4.setItems(arraySpin4);
                        spinner4.setSelectedIndex(0);
                        Log.e("idSp4", " " + idSp4.size());
                        // At the fourth level, data loads by itself only when the chosen
                        // third-level item has exactly one child; otherwise spinner4's listener
                        // loads the entry picked there.
                        if (arraySpin4.size() == 1 && idSp4 != null && idSp4.size() == 1) {
                            loadData(idSp4.get(0).getParentId(), idSp4.get(0).getId());
                        }
                    }
                } else {
                    // A third-level entry without children is itself the leaf to monitor.
                    loadData(idSp3.get(position).getParentId(), idSp3.get(position).getId());
                }
            }
        });
        // Loads the picked fourth-level entry, which it finds through spinner3's current selection
        // in idSp3.
        spinner4.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                idSp4 = idSp3.get(spinner3.getSelectedIndex()).getLstSpinnerModals();
                loadData(idSp4.get(position).getParentId(), idSp4.get(position).getId());
            }
        });
    }

    /**
     * Fetches readings for one entry and, on success, replaces the list and restarts the refresh
     * timer. The URL ends with parentId while the readings are looked up under id in the answer,
     * so callers pass both from the same SpinnerModal. It stops the timer first so that no refresh
     * for the previous entry fires while this request is out. If this load fails, the timer stays
     * stopped until another load succeeds.
     */
    @SuppressLint("LongLogTag")
    private void loadData(final String parentId, final String id) {
        stopTimer();
        Common.PDialogShow(getActivity());
        // The URL is OnlineDataUrlGet followed directly by parentId, with no separator added here.
        StringRequest strReqData = new StringRequest(Request.Method.GET, AppUrl.OnlineDataUrlGet + parentId, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("responseData", response);
                Common.PDialogHide();
                try {
                    JSONObject userObject = new JSONObject(response);
                    // A body with neither success nor status_code, or with a success value other
                    // than 1, changes nothing on screen.
                    if (userObject.has("success")) {
                        int strSuccess = userObject.getInt("success");
                        if (strSuccess == 1) {
                            String responseTime = userObject.getString("responseTime");
                            // responseTime is parsed with Common.dateFormatServer and shown with
                            // Common.dateFormatSync. If the parse fails, the generic catch below
                            // takes it, and nothing after this line runs.
                            SimpleDateFormat format1 = new SimpleDateFormat(Common.dateFormatServer);
                            SimpleDateFormat format2 = new SimpleDateFormat(Common.dateFormatSync);
                            Date date = format1.parse(responseTime);
                            System.out.println(format2.format(date));
                            txtSynchronizeTime.setText("Last sync: " + format2.format(date));
                            // The readings sit in an array whose key is the selected item's id,
                            // while the URL uses its parent id. If that key is missing,
                            // getJSONArray throws; the exception is only printed, and the list and
                            // timer stay as they were. Each answer fills a list of its own, so
                            // two loads in flight do not add to one list.
                            readingList = new ArrayList<>();
                            JSONArray arrayId = userObject.getJSONArray("" + id);
                            for (int i = 0; i < arrayId.length(); i++) {
                                JSONObject dataLoad = arrayId.getJSONObject(i);
                                // Each reading must have parameter_fullname, value and unit. One
                                // missing key throws and drops the whole answer, which keeps the
                                // earlier list and leaves the timer stopped.
                                String parameterName = dataLoad.getString("parameter_fullname");
                                String parameterValue = dataLoad.getString("value");
                                String parameterUnit = dataLoad.getString("unit");
                                HashMap<String, String> map = new HashMap<>();
                                map.put("ParName", parameterName);
                                map.put("ParValue", parameterValue);
                                map.put("ParUnit", parameterUnit);
                                readingList.add(map);
                            }
                            // A new adapter and layout manager on every load, so the list shows
                            // only this entry's readings; refreshData later reuses this adapter.
                            adapter = new AdapterEnergyOnlineMonitoring(getActivity(), readingList);
                            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                            recyclerViewReadings.setLayoutManager(mLayoutManager);
                            recyclerViewReadings.setAdapter(adapter);
                            // Reached only when every reading has parsed, so the timer runs only
                            // for an entry that loaded.
                            startTimer(parentId, id);
                        }
                    } else if (userObject.has("status_code")) {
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
                    e.printStackTrace();
                } catch (Exception e) {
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
                            // networkResponse is null when no HTTP answer arrived, such as on a
                            // timeout or with no connection, and that case is reported as a server
                            // error below. When an answer arrived, 500, 404 and 401 get their own
                            // handling, and every other status shows Not Acceptable.
                            NetworkResponse response = error.networkResponse;
                            if (response != null) {
                                // A response without data skips the switch entirely.
                                if (response.data != null) {
                                    switch (response.statusCode) {
                                        case 500:
                                            Log.e("500", "500" + error);
                                            Common.PDialogHide();
                                            dialogFinish("Any Server error");
                                            break;
                                        case 404:
                                            Log.e("404", "404" + error);
                                            Common.PDialogHide();
                                            dialogFinish("Not Found");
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
            // Sends the stored company token as a Bearer Authorization header; this override adds
            // no other headers.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", "Bearer " + mSharedPreference.getCOMPANY_TOKEN());
                return params;
            }
        };
        // 30-second initial timeout, with Volley's default retry count and backoff multiplier.
        strReqData.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(strReqData);
    }

    /**
     * Shows a dialog titled epronitor with the given message. OK only dismisses it, and the
     * fragment and the activity stay as they are.
     */
    private void dialogFinish(final String message) {
        new SweetAlertDialog(getActivity()).setTitleText("epronitor").setContentText(message).setConfirmText("OK").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();
            }
        }).show();
    }

    private void stopTimer() {
        // mTimer is null only before the first successful load, since only startTimer assigns it.
        if (mTimer != null) {
            // A cancelled Timer cannot be rescheduled, which is why startTimer always creates a
            // new one. mTimer is not cleared, and cancelling an already cancelled Timer has no
            // effect, so repeated calls are harmless.
            mTimer.cancel();
            mTimer.purge();
        }
    }

    /**
     * Records the ids for onResume, then schedules refreshData for them on a new Timer.
     */
    private void startTimer(final String parentId, final String id) {
        saveParentId = parentId;
        saveChildId = id;
        // A timer of an earlier load that also succeeded is cancelled before the field is reused.
        stopTimer();
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            public void run() {
                mTimerHandler.post(new Runnable() {
                    @SuppressLint("LongLogTag")
                    public void run() {
                        refreshData(parentId, id);
                    }
                });
            }
        };
        // The first refresh comes 50 seconds after the load, then one every 50 seconds. schedule
        // uses fixed-delay timing, so a late run pushes back the later ones. The task only posts
        // to mTimerHandler because it runs on the Timer's background thread, while refreshData
        // touches views.
        mTimer.schedule(mTimerTask, 50000, 50000);
    }

    /**
     * Repeats loadData's request and parsing without the progress dialog and without touching the
     * timer, and passes the new rows to the existing adapter. Because the timer is not stopped
     * here, an error answer shows its dialog again on each tick until the timer is stopped.
     */
    @SuppressLint("LongLogTag")
    private void refreshData(final String parentId, final String id) {
        // The list is replaced when the request is sent, not when the answer arrives.
        readingList = new ArrayList<>();
        StringRequest strReqData = new StringRequest(Request.Method.GET, AppUrl.OnlineDataUrlGet + parentId, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("responseData1", response);
                try {
                    JSONObject userObject = new JSONObject(response);
                    if (userObject.has("success")) {
                        int strSuccess = userObject.getInt("success");
                        if (strSuccess == 1) {
                            String responseTime = userObject.getString("responseTime");
                            SimpleDateFormat format1 = new SimpleDateFormat(Common.dateFormatServer);
                            SimpleDateFormat format2 = new SimpleDateFormat(Common.dateFormatSync);
                            Date date = format1.parse(responseTime);
                            System.out.println(format2.format(date));
                            // Updated on each successful refresh with the server's responseTime
                            // for the latest answer.
                            txtSynchronizeTime.setText("Last sync: " + format2.format(date));
                            // Throws when the answer has no array under id, and the catch below
                            // only prints it; the screen then keeps the previous readings.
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
                            // The successful loadData that started the timer has already set the
                            // adapter, so the else branch is the usual path. The null branch
                            // covers a refresh that arrives with no adapter yet.
                            if (adapter == null) {
                                adapter = new AdapterEnergyOnlineMonitoring(getActivity(), readingList);
                                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                                recyclerViewReadings.setLayoutManager(mLayoutManager);
                                recyclerViewReadings.setAdapter(adapter);
                            } else {
                                // Passes the fresh list to the adapter already attached to the
                                // RecyclerView instead of building a new one.
                                adapter.setNewList(readingList);
                            }
                        }
                    } else if (userObject.has("status_code")) {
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
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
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
                                case 500:
                                    Log.e("500", "500" + error);
                                    Common.PDialogHide();
                                    dialogFinish("Any Server error");
                                    break;
                                case 404:
                                    Log.e("404", "404" + error);
                                    Common.PDialogHide();
                                    dialogFinish("Not Found");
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
        strReqData.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(strReqData);
    }

    /**
     * Requests the company's water hierarchy from OnlineSpinnerUrlGet followed by the company id
     * and /water, then builds it bottom-up into SpinnerModal objects. Each node's child list is
     * filled before the node is added to its parent's list. Each node is built from its id, name
     * and parent_id and its child list, or null in place of the list when its children array is
     * empty.
     */
    @SuppressLint("LongLogTag")
    private void apiGetSpinnerItems() {
        Common.PDialogShow(getActivity());
        JsonObjectRequest jsonObjReqToken = new JsonObjectRequest(Request.Method.GET, AppUrl.OnlineSpinnerUrlGet + mSharedPreference.getCOMPANY_ID() + "/water", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Common.PDialogHide();
                        try {
                            JSONObject userObject = new JSONObject(response.toString());
                            if (userObject.has("success")) {
                                int strSuccess = userObject.getInt("success");
                                if (strSuccess == 1) {
                                    JSONObject jsonPayload = userObject.getJSONObject("payload");
                                    // The hierarchy sits under payload, in an object keyed by the
                                    // company id as a string, whose children array is the first
                                    // level.
                                    JSONObject jsonCompanyId = jsonPayload.getJSONObject("" + mSharedPreference.getCOMPANY_ID());
                                    Log.e("jsonCompanyId>>", jsonCompanyId.toString());
                                    // getJSONArray throws when a key is missing, so every node at
                                    // every level must have a children array, even an empty one.
                                    // Otherwise parsing stops at the catch below, the exception is
                                    // only logged, and dataLoad never runs.
                                    JSONArray jsonArraySpin1 = jsonCompanyId.getJSONArray("children");
                                    if (jsonArraySpin1 != null && jsonArraySpin1.length() > 0) {
                                        for (int sp1 = 0; sp1 < jsonArraySpin1.length(); sp1++) {
                                            // A new list for each first-level entry, filled while
                                            // its children are read. The same pattern at each
                                            // level below gives every node its own child list and
                                            // leaves each working field pointing at the last list
                                            // built, which is what the size logs after dataLoad
                                            // print.
                                            spin2 = new ArrayList<>();
                                            JSONObject jsonSp1 = jsonArraySpin1.getJSONObject(sp1);
                                            String idSp1 = jsonSp1.getString("id");
                                            String nameSp1 = jsonSp1.getString("name");
                                            String parentIdSp1 = jsonSp1.getString("parent_id");
                                            Log.e("jsonCompanyId1>>", idSp1);
                                            Log.e("jsonCompanyId1>>", nameSp1);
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
                                                    JSONArray jsonArraySpin3 = jsonSp2.getJSONArray("children");
                                                    if (jsonArraySpin3 != null && jsonArraySpin3.length() > 0) {
                                                        for (int sp3 = 0; sp3 < jsonArraySpin3.length(); sp3++) {
                                                            spin4 = new ArrayList<>();
                                                            JSONObject jsonSp3 = jsonArraySpin3.getJSONObject(sp3);
                                                            String idSp3 = jsonSp3.getString("id");
                                                            String nameSp3 = jsonSp3.getString("name");
                                                            String parentIdSp3 = jsonSp3.getString("parent_id");
                                                            Log.e("jsonCompanyId3>>", idSp3);
                                                            Log.e("jsonCompanyId3>>", nameSp3);
                                                            JSONArray jsonArraySpin4 = jsonSp3.getJSONArray("children");
                                                            if (jsonArraySpin4 != null && jsonArraySpin4.length() > 0) {
                                                                for (int sp4 = 0; sp4 < jsonArraySpin4.length(); sp4++) {
                                                                    spin5 = new ArrayList<>();
                                                                    JSONObject jsonSp4 = jsonArraySpin4.getJSONObject(sp4);
                                                                    String idSp4 = jsonSp4.getString("id");
                                                                    String nameSp4 = jsonSp4.getString("name");
                                                                    String parentIdSp4 = jsonSp4.getString("parent_id");
                                                                    Log.e("jsonCompanyId4>>", idSp4);
                                                                    Log.e("jsonCompanyId4>>", nameSp4);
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
                                                                            // Fifth-level nodes are kept only when their own
                                                                            // children array is empty. Example: a fourth-level
                                                                            // node with children E1 (no children) and E2
                                                                            // (children [F]) gets the list [E1].
                                                                            if (jsonArraySpin6 == null || jsonArraySpin6.length() <= 0) {
                                                                                spin5.add(new SpinnerModal(idSp5, nameSp5, parentIdSp5, null));
                                                                            }
                                                                        }
                                                                        // A fourth-level node whose children were all
                                                                        // dropped still gets an empty, non-null list, which
                                                                        // the size checks in dataLoad and in the listeners
                                                                        // treat as no children.
                                                                        spin4.add(new SpinnerModal(idSp4, nameSp4, parentIdSp4, spin5));
                                                                    } else {
                                                                        spin4.add(new SpinnerModal(idSp4, nameSp4, parentIdSp4, null));
                                                                    }
                                                                }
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
                                                // A first-level entry with an empty children array
                                                // gets null, so neither dataLoad nor spinner1's
                                                // listener gives spinner2 any items for it.
                                                spin1.add(new SpinnerModal(idSp1, nameSp1, parentIdSp1, null));
                                            }
                                        }
                                    }
                                    // Called only after the whole tree is in spin1. With an empty
                                    // first level, dataLoad's read of spin1.get(0) throws, and the
                                    // catch below logs it and leaves the spinners empty.
                                    dataLoad();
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
                            Log.e("Exception>>", e.toString());
                        } finally {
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
                                case 500:
                                    Log.e("500", "500" + error);
                                    Common.PDialogHide();
                                    dialogFinish("Any Server error");
                                    break;
                                case 404:
                                    Log.e("404", "404" + error);
                                    Common.PDialogHide();
                                    dialogFinish("Not Found");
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
        AppController.getInstance().addToRequestQueue(jsonObjReqToken, "tag_get_frag_online_energy");
    }

    /**
     * Cancels the refresh timer so that no refresh is scheduled after the fragment is gone;
     * onPause has normally done so already.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopTimer();
    }

    /**
     * Stops refreshing while the fragment is not in the foreground; the saved ids stay for
     * onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopTimer();
    }

    /**
     * Reloads the last entry that loaded successfully, with its progress dialog, and that load
     * restarts the timer on success. On the first resume after onCreateView both ids are empty, so
     * nothing loads here, and dataLoad decides what to load once the hierarchy arrives.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (saveParentId != null && !saveParentId.equals("")) {
            if (saveChildId != null && !saveChildId.equals("")) {
                loadData(saveParentId, saveChildId);
            }
        }
    }
}
