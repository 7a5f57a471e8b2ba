/*
 * Shows production stoppage events for a node chosen from a company hierarchy and a date range.
 * onCreateView starts two GET requests side by side. One parses the node tree into nested
 * SpinnerModal lists rooted at spin1 and hands them to dataLoad, which fills up to four cascading
 * spinners. The other reads the date-range options, and SetDateRanges makes the first one the
 * default. Spinner picks and date changes both go through loadData, which fetches stoppages only
 * once nodeId and strDateRange are both set, so either response may arrive first. Results become
 * Stoppages rows in a RecyclerView, and all three requests send the saved bearer token and handle
 * status codes the same way.
 */
package tallano.solution.epronitor.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import tallano.solution.epronitor.R;
import tallano.solution.epronitor.adapter.AdapterStoppages;
import tallano.solution.epronitor.constructor.Options;
import tallano.solution.epronitor.constructor.Parameters;
import tallano.solution.epronitor.constructor.SelectOption;
import tallano.solution.epronitor.constructor.SpinnerModal;
import tallano.solution.epronitor.constructor.Stoppages;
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
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.wx.wheelview.widget.WheelViewDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentProductionStoppages extends Fragment implements View.OnClickListener {

    /**
     * Root view inflated in onCreateView. Every findViewById in this class goes through it, and it
     * is returned to the host.
     */
    private View v;
    /**
     * txtSelectDateRange both shows the chosen range's display name and acts as the button that
     * opens the wheel dialog in onClick.
     */
    private TextView txtDate, txtCompanyName, txtSelectDateRange;
    /**
     * Cascading dropdowns. spinner1 lists the top-level nodes, and each deeper spinner lists the
     * children of the entry picked in the spinner above it. spinner3 and spinner4 are hidden
     * whenever a higher level changes.
     */
    private MaterialSpinner spinner1, spinner2, spinner3, spinner4;
    /**
     * Display names fed to spinner1 to spinner4. Each list is rebuilt from the matching
     * SpinnerModal list, in the same order, so a spinner position is also an index into that
     * SpinnerModal list.
     */
    private ArrayList<String> arraySpin1, arraySpin2, arraySpin3, arraySpin4;

    private SharedPreference mSharedPreference;

    /**
     * spin1 is the root of the parsed node tree. spin2 to spin5 are scratch lists used while
     * parsing: each is replaced by a new list for every parent, so after parsing they hold only
     * the last lists built and must not be read as whole levels.
     */
    ArrayList<SpinnerModal> spin1, spin2, spin3, spin4, spin5;
    /**
     * The SpinnerModal lists currently shown in spinner2, spinner3 and spinner4. A listener's
     * position indexes into these to reach the chosen node's id and parent id.
     */
    ArrayList<SpinnerModal> idSp2, idSp3, idSp4;
    private ArrayList<Parameters> parametersArrayList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment host adds the returned view to the container
        // itself.
        v = inflater.inflate(R.layout.fragment_product_stoppages, container, false);

        // Supplies the company name, company id and bearer token that the requests below read.
        mSharedPreference = new SharedPreference(getActivity());

        // The lists exist before any request starts, so the tree parser can append to spin1
        // straight away. spin1 is only created here, so each view creation starts the tree from
        // empty.
        spin1 = new ArrayList<SpinnerModal>();
        spin2 = new ArrayList<SpinnerModal>();
        spin3 = new ArrayList<SpinnerModal>();
        spin4 = new ArrayList<SpinnerModal>();
        spin5 = new ArrayList<SpinnerModal>();

        Calendar c = Calendar.getInstance();
        System.out.println("Current time => " + c.getTime());
        // Today's date is shown in day-month-four-digit-year form behind the "Dt: " prefix. It is
        // fixed when the view is created and is not refreshed later.
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        String formattedDate = df.format(c.getTime());

        txtDate = v.findViewById(R.id.txt_date);
        txtDate.setText("Dt: " + formattedDate);

        txtCompanyName = v.findViewById(R.id.txt_energy_online_name);
        // The company name comes from SharedPreference and is not requested from the server.
        txtCompanyName.setText(mSharedPreference.getCOMPANY_NAME());

        spinner1 = v.findViewById(R.id.spinner1);
        spinner2 = v.findViewById(R.id.spinner2);
        spinner3 = v.findViewById(R.id.spinner3);
        spinner4 = v.findViewById(R.id.spinner4);

        txtSelectDateRange = v.findViewById(R.id.txtSelectDateRange);
        // The fragment itself handles the click. onClick opens the wheel only after the date-range
        // options have arrived.
        txtSelectDateRange.setOnClickListener(this);

        //RecycleSetup
        recycleViewStoppages = v.findViewById(R.id.recycle_view_stoppages);

        // Both requests are started only when a network is available. Otherwise a toast is shown,
        // the spinners stay empty, and nothing retries until the view is created again.
        if (Common.isNetworkConnected(getActivity())) {
            // The two requests run at the same time and their responses can come back in either
            // order. loadData waits until both a node and a date range are known before fetching.
            apiGetSpinnerItems();

            apiGetOtherDetails();
        } else {
            Toast.makeText(getActivity(), "Check Your Internet Connection!!", Toast.LENGTH_SHORT).show();
        }

        return v;
    }

    /**
     * Turns the parsed tree into spinner contents, preselects index 0 on each level, and then
     * installs the four selection listeners. spin1 must hold at least one entry, since
     * spin1.get(0) is read unconditionally. Called once per tree response, from its response
     * listener.
     */
    private void dataLoad() {
        arraySpin1 = new ArrayList<String>();
        arraySpin2 = new ArrayList<String>();
        arraySpin3 = new ArrayList<String>();
        arraySpin4 = new ArrayList<String>();

        // Names are copied in spin1's order, so position p in spinner1 refers to spin1.get(p).
        for (int i = 0; i < spin1.size(); i++) {
            arraySpin1.add(spin1.get(i).getName());
        }
        // At first spinner2 lists the children of the first top-level entry, matching spinner1's
        // default index 0.
        if (spin1.get(0).getLstSpinnerModals() != null && spin1.get(0).getLstSpinnerModals().size() > 0) {
            for (int j = 0; j < spin1.get(0).getLstSpinnerModals().size(); j++) {
                arraySpin2.add(spin1.get(0).getLstSpinnerModals().get(j).getName());
            }
        }

        // setItems is only called with non-empty lists, so a level without names keeps whatever
        // the spinner showed before.
        if (arraySpin1.size() > 0) {
            spinner1.setItems(arraySpin1);
        }
        if (arraySpin2.size() > 0) {
            spinner2.setItems(arraySpin2);
            spinner2.setSelectedIndex(0);
            // idSp2 must point at the list behind spinner2 before any listener reads a position
            // from it.
            idSp2 = spin1.get(0).getLstSpinnerModals();
            // The cascade follows index 0 down the tree: the children of the first level-2 entry
            // fill spinner3.
            if (idSp2.get(0).getLstSpinnerModals() != null && idSp2.get(0).getLstSpinnerModals().size() > 0) {
                arraySpin3 = new ArrayList<String>();
                for (int i = 0; i < idSp2.get(0).getLstSpinnerModals().size(); i++) {
                    arraySpin3.add(idSp2.get(0).getLstSpinnerModals().get(i).getName());
                }
                Log.e("arraySpin3", " " + arraySpin3.size());
                if (arraySpin3.size() > 0) {
                    idSp3 = idSp2.get(0).getLstSpinnerModals();
                    Log.e("idSp3", " " + idSp3.size());
                    spinner3.setVisibility(View.VISIBLE);
                    spinner3.setItems(arraySpin3);
                    spinner3.setSelectedIndex(0);
                    // When the first level-3 entry has children, they fill spinner4. Otherwise the
                    // else branch below may load a lone level-3 leaf.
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
                            spinner4.setItems(arraySpin4);
                            spinner4.setSelectedIndex(0);
                            spinner4.setVisibility(View.VISIBLE);
                            // A fourth level with exactly one entry needs no choice, so that
                            // entry's node is loaded straight away. With more entries the user
                            // chooses one from spinner4.
                            if (arraySpin4.size() == 1) {
                                if (idSp4 != null && idSp4.size() == 1) {

                                    loadData(idSp4.get(0).getParentId(), idSp4.get(0).getId());

                                }
                            }
                        }
                    } else if (arraySpin3.size() == 1) {
                        if (idSp3 != null && idSp3.size() == 1) {
                            loadData(idSp3.get(0).getParentId(), idSp3.get(0).getId());
                        }
                    }
                }
            }
        }

        // Runs when a top-level entry is picked. It repeats the index-0 cascade of the initial
        // load, but starts from the chosen position instead of 0.
        spinner1.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {

                // Deeper levels are hidden on every top-level change. They are shown again when
                // they are filled below.
                spinner3.setVisibility(View.GONE);
                spinner4.setVisibility(View.GONE);

                // A fresh list keeps the names of the previously selected entry from being mixed
                // into spinner2.
                arraySpin2 = new ArrayList<String>();

                if (spin1.get(position).getLstSpinnerModals() != null && spin1.get(position).getLstSpinnerModals().size() > 0) {
                    for (int j = 0; j < spin1.get(position).getLstSpinnerModals().size(); j++) {
                        arraySpin2.add(spin1.get(position).getLstSpinnerModals().get(j).getName());

                    }
                }
                if (arraySpin2.size() > 0) {
                    // spinner2 is made visible again here, because the leaf branch below hides it.
                    spinner2.setVisibility(View.VISIBLE);
                    spinner2.setItems(arraySpin2);
                    spinner2.setSelectedIndex(0);
                    // Updated before anything else reads idSp2, so later picks in spinner3 resolve
                    // against the children of this top-level entry.
                    idSp2 = spin1.get(position).getLstSpinnerModals();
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
                                    spinner4.setItems(arraySpin4);
                                    spinner4.setSelectedIndex(0);
                                    spinner4.setVisibility(View.VISIBLE);
                                    if (arraySpin4.size() == 1) {
                                        if (idSp4 != null && idSp4.size() == 1) {

                                            loadData(idSp4.get(0).getParentId(), idSp4.get(0).getId());

                                        }
                                    }
                                }

                            } else if (arraySpin3.size() == 1) {
                                if (idSp3 != null && idSp3.size() == 1) {
                                    loadData(idSp3.get(0).getParentId(), idSp3.get(0).getId());
                                }
                            }
                        }
                    }
                } else {
                    // A top-level entry without children hides spinner2 and is loaded itself.
                    spinner2.setVisibility(View.GONE);
                    loadData(spin1.get(position).getParentId(), spin1.get(position).getId());
                }
            }
        });

        // Runs when a level-2 entry is picked. idSp2 is rebuilt from spinner1's current index
        // instead of relying on the field, then the cascade continues from the chosen position.
        spinner2.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                // Lower levels are hidden first and shown again only if the chosen entry has
                // children to fill them.
                spinner3.setVisibility(View.GONE);
                spinner4.setVisibility(View.GONE);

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
                        // As in the top-level listener, only the first level-3 entry's children
                        // are offered in spinner4.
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
                                spinner4.setItems(arraySpin4);
                                spinner4.setSelectedIndex(0);
                                spinner4.setVisibility(View.VISIBLE);
                                if (arraySpin4.size() == 1) {
                                    if (idSp4 != null && idSp4.size() == 1) {

                                        loadData(idSp4.get(0).getParentId(), idSp4.get(0).getId());

                                    }
                                }
                            }

                        } else if (arraySpin3.size() == 1) {
                            if (idSp3 != null && idSp3.size() == 1) {
                                loadData(idSp3.get(0).getParentId(), idSp3.get(0).getId());
                            }
                        }
                    }
                } else {
                    // A level-2 entry without children is itself the node whose stoppages are
                    // fetched.
                    loadData(idSp2.get(position).getParentId(), idSp2.get(position).getId());
                }
            }
        });

        // Runs when a level-3 entry is picked. idSp3 is rebuilt from idSp2 at spinner2's current
        // index, so it depends on idSp2 already holding the list for the current top-level choice.
        spinner3.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner materialSpinner, int position, long id, Object item) {

                spinner4.setVisibility(View.GONE);
                idSp3 = idSp2.get(spinner2.getSelectedIndex()).getLstSpinnerModals();
                // Only this branch fills spinner4 from the chosen position. The other listeners
                // always use the first level-3 entry.
                if (idSp3.get(position).getLstSpinnerModals() != null && idSp3.get(position).getLstSpinnerModals().size() > 0) {

                    arraySpin4 = new ArrayList<String>();
                    for (int k = 0; k < idSp3.get(position).getLstSpinnerModals().size(); k++) {
                        arraySpin4.add(idSp3.get(position).getLstSpinnerModals().get(k).getName());
                    }
                    Log.e("arraySpin4", " " + arraySpin4.size());
                    if (arraySpin4.size() > 0) {
                        idSp4 = idSp3.get(position).getLstSpinnerModals();
                        spinner4.setVisibility(View.VISIBLE);
                        spinner4.setItems(arraySpin4);
                        spinner4.setSelectedIndex(0);
                        Log.e("idSp4", " " + idSp4.size());
                        // With exactly one fourth-level entry, that node is loaded. With several
                        // entries, the pick in spinner4 loads one.
                        if (arraySpin4.size() == 1) {
                            if (idSp4 != null && idSp4.size() == 1) {

                                loadData(idSp4.get(0).getParentId(), idSp4.get(0).getId());

                            }
                        }
                    }

                } else {
                    // A level-3 leaf is loaded directly. spinner4 stays hidden because it was
                    // hidden at the top of this listener.
                    loadData(idSp3.get(position).getParentId(), idSp3.get(position).getId());
                }
            }
        });

        // A pick in spinner4 always loads that level-4 node. Level-5 lists stored under it are
        // never offered in a spinner, so level 4 is the deepest node that can be chosen.
        spinner4.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner materialSpinner, int position, long id, Object item) {
                // position indexes idSp4, which is the list most recently put into spinner4 by any
                // of the cascades above.
                loadData(idSp4.get(position).getParentId(), idSp4.get(position).getId());
            }
        });
    }

    /**
     * Common entry point for node and date changes. parentId is received but not read. A non-empty
     * id replaces nodeId, while a null or empty id keeps the current node, which is how date
     * changes pass (null, null). For example, if a node is picked before the date options arrive,
     * nodeId is stored with no fetch, and the later SetDateRanges call to loadData(null, null)
     * starts it.
     */
    private void loadData(String parentId, String id) {
        if (id != null && !id.equals("")) {
            nodeId = id;
        }
        // Both values must be non-empty. Without this check the URL built in apiGetStoppagesItems
        // would contain "null" segments.
        if (nodeId != null && !nodeId.equals("") && strDateRange != null && !strDateRange.equals("")) {
            apiGetStoppagesItems();
        }
    }

    /**
     * Fetches the company's node tree from OnlineSpinnerUrlGet followed by the company id and
     * "/production", then builds spin1 and calls dataLoad. A progress dialog is shown here and
     * hidden in the response path or in each error branch.
     */
    private void apiGetSpinnerItems() {
        Common.PDialogShow(getActivity());
        JsonObjectRequest jsonObjReqToken = new JsonObjectRequest(Request.Method.GET, AppUrl.OnlineSpinnerUrlGet + mSharedPreference.getCOMPANY_ID() + "/production", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The dialog is hidden at once and again in finally, so it is closed
                        // whether parsing succeeds or throws.
                        Common.PDialogHide();
                        try {
                            JSONObject userObject = new JSONObject(response.toString());
                            if (userObject.has("success")) {
                                int strSuccess = userObject.getInt("success");
                                if (strSuccess == 1) {
                                    JSONObject jsonPayload = userObject.getJSONObject("payload");
                                    // The payload is keyed by the company id as a string. The
                                    // empty-string concatenation turns the id into that key.
                                    JSONObject jsonCompanyId = jsonPayload.getJSONObject("" + mSharedPreference.getCOMPANY_ID());
                                    Log.e("jsonCompanyId>>", jsonCompanyId.toString());
                                    // getJSONArray throws JSONException when "children" is missing
                                    // or is not an array. The catch below then only logs it, and
                                    // no spinner is filled.
                                    JSONArray jsonArraySpin1 = jsonCompanyId.getJSONArray("children");

                                    if (jsonArraySpin1 != null && jsonArraySpin1.length() > 0) {

                                        // The tree is built from the bottom up. Each level's child
                                        // list is completely filled before the parent SpinnerModal
                                        // is created holding it, and a node without children gets
                                        // null in place of a list.
                                        for (int sp1 = 0; sp1 < jsonArraySpin1.length(); sp1++) {
                                            // A fresh spin2 for each top-level entry gives every
                                            // SpinnerModal its own child list. spin3 to spin5 are
                                            // renewed the same way inside their loops, so spin1
                                            // ends up as the root of a separate tree.
                                            spin2 = new ArrayList<SpinnerModal>();
                                            JSONObject jsonSp1 = jsonArraySpin1.getJSONObject(sp1);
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
                                                            JSONArray jsonArraySpin4 = jsonSp3.getJSONArray("children");
                                                            if (jsonArraySpin4 != null && jsonArraySpin4.length() > 0) {

                                                                for (int sp4 = 0; sp4 < jsonArraySpin4.length(); sp4++) {
                                                                    spin5 = new ArrayList<SpinnerModal>();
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
                                                                            // Level-5 entries are kept only when they have no
                                                                            // children of their own. For example, a level-4 node
                                                                            // with a leaf A and a child-bearing B keeps only A.
                                                                            if (jsonArraySpin6 == null || jsonArraySpin6.length() <= 0) {
                                                                                spin5.add(new SpinnerModal(idSp5, nameSp5, parentIdSp5, null));
                                                                            }

                                                                        }
                                                                        // If every level-5 entry was skipped, spin5 is an
                                                                        // empty list rather than null. The size() > 0 checks
                                                                        // in dataLoad then treat the level-4 node as a leaf.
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
                                                // spin1 is never cleared before parsing. It relies
                                                // on onCreateView having just created it empty.
                                                spin1.add(new SpinnerModal(idSp1, nameSp1, parentIdSp1, spin2));
                                            } else {
                                                spin1.add(new SpinnerModal(idSp1, nameSp1, parentIdSp1, null));
                                            }
                                        }
                                    }
                                    // Called even when the top-level children array was empty. In
                                    // that case spin1.get(0) inside dataLoad throws, and the catch
                                    // below logs it.
                                    dataLoad();

                                    // After parsing, spin2 to spin4 hold only the last lists
                                    // built, so these counts describe the final branch, not whole
                                    // levels.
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
                                    // On 401 the token refresh service is stopped and the stored
                                    // session is logged out through SharedPreference. No dialog is
                                    // shown.
                                    Intent mServiceIntent = new Intent(getActivity(), LoginTokenRefreshService.class);

                                    getActivity().stopService(mServiceIntent);
                                    mSharedPreference.logoutUser();

                                } else if (statusCode == 404) {
                                    dialogFinish("Not Found");
                                } else if (statusCode == 406) {
                                    dialogFinish("Not Acceptable");
                                }
                            }

                        } catch (Exception ex) {
                            // Any exception, including JSON keys missing at any depth, is only
                            // logged. The spinners keep whatever they held before.
                            Log.e("Exception>>", ex.toString());
                        } finally {
                            Common.PDialogHide();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                try {
                    VolleyLog.d("ResponseEnergyFrag>>", "Error: " + error.getMessage());
                    NetworkResponse errorResponseCheck = error.networkResponse;
                    // Volley gives no networkResponse for failures without an HTTP reply, such as
                    // timeouts or lost connections. Those failures get the generic server-error
                    // dialog.
                    if (errorResponseCheck != null) {
                        if (errorResponseCheck.data != null) {
                            switch (errorResponseCheck.statusCode) {
                                case 401:
                                    Log.e("401", "401" + error);
                                    Common.PDialogHide();
                                    Intent mServiceIntent = new Intent(getActivity(), LoginTokenRefreshService.class);
                                    getActivity().stopService(mServiceIntent);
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
                                // Every status not listed above shows "Not Acceptable", not only
                                // 406.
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
                } catch (Exception ex) {
                    ex.printStackTrace();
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
        // Each try waits up to 30 s. Retry count and backoff multiplier are Volley's defaults.
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObjReqToken.setRetryPolicy(policy);

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReqToken, "tag_get_frag_online_energy");
    }

    /**
     * Wheel labels in the same order as dateRanges' options, so a wheel position is also an
     * options index. Null until the date-range response arrives, which is the signal onClick
     * checks.
     */
    private String[] arrayListDateRangeSelect;
    /**
     * The parsed dateRange select option. onClick reads its options to turn a wheel pick into a
     * range value.
     */
    private SelectOption dateRanges;
    private ArrayList<Options> optionsArrayList;

    /**
     * Fetches report elements from a fixed URL and extracts the date-range options. It shows no
     * progress dialog of its own, yet its finally calls Common.PDialogHide, which closes the
     * dialog that apiGetSpinnerItems may have opened.
     */
    private void apiGetOtherDetails() {
        selectOptions = new ArrayList<>();

        // Tag used to cancel the request
        String token_data_tag_string_req = "tag_get_token_data";

        JsonObjectRequest jsonObjReqTokenData = new JsonObjectRequest(Request.Method.GET, AppUrl.productionOnlineStoppagesElementUrlGet, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("ResponseDataWheel>>", response.toString());
                        try {
                            if (response != null && response.has("success")) {
                                int status = response.getInt("success");
                                if (status == 1) {
                                    JSONObject jsonPayload = response.getJSONObject("payload");
                                    if (jsonPayload != null) {
                                        JSONObject responseObj = jsonPayload.getJSONObject("elements");
                                        if (responseObj != null) {
                                            // getJSONObject throws when a key is missing instead
                                            // of returning null, so a missing "primary" or
                                            // "selectOptions" goes straight to the JSONException
                                            // catch. "primary" is only logged.
                                            if (responseObj.getJSONObject("primary") != null) {
                                                JSONObject primaryJson = responseObj.getJSONObject("primary");
                                                Log.d("report primary>>", primaryJson.toString());
                                            }
                                            if (responseObj.getJSONObject("selectOptions") != null) {
                                                JSONObject selectOptionsJson = responseObj.getJSONObject("selectOptions");
                                                Log.d("report select Option>>", selectOptionsJson.toString());

                                                // has() is checked first, so a response without a
                                                // dateRange leaves dateRanges null. SetDateRanges
                                                // then does nothing.
                                                if (selectOptionsJson.has("dateRange") && selectOptionsJson.getJSONObject("dateRange") != null) {
                                                    dateRanges = new SelectOption();
                                                    JSONObject dateRangeJson = selectOptionsJson.getJSONObject("dateRange");
                                                    if (dateRangeJson != null) {
                                                        dateRanges.setKey("dateRange");
                                                        if (dateRangeJson.has("name") && !dateRangeJson.getString("name").isEmpty()) {
                                                            dateRanges.setName(dateRangeJson.getString("name"));
                                                        }
                                                        if (dateRangeJson.has("label") && !dateRangeJson.getString("label").isEmpty()) {
                                                            dateRanges.setLabel(dateRangeJson.getString("label"));
                                                        }
                                                        if (dateRangeJson.has("options") && dateRangeJson.getJSONObject("options") != null) {
                                                            JSONObject optionsJson = dateRangeJson.getJSONObject("options");
                                                            optionsArrayList = new ArrayList<>();
                                                            // Options are added in the order keys() yields them.
                                                            // That order decides which option becomes the
                                                            // default at index 0 and where each one sits on the
                                                            // wheel.
                                                            Iterator<String> optionKeys = optionsJson.keys();
                                                            while (optionKeys.hasNext()) {
                                                                JSONObject optionJson = optionsJson.getJSONObject(optionKeys.next());
                                                                if (optionJson != null) {
                                                                    Options options = new Options();
                                                                    // getString throws when a key is absent, so every
                                                                    // option must carry display_name, value, selected
                                                                    // and optgroup. An empty string just leaves that
                                                                    // setter uncalled.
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
                                                                        // getInt also accepts a numeric string. A
                                                                        // non-numeric optgroup throws JSONException and ends
                                                                        // the option parsing.
                                                                        options.setOptgroup(optionJson.getInt("optgroup"));
                                                                    }
                                                                    optionsArrayList.add(options);
                                                                }
                                                            }
                                                            dateRanges.setOptions(optionsArrayList);
                                                        }
                                                    }
                                                    Log.e("select1 size", " " + dateRanges);
                                                }
                                            }
                                            // Called only after a successful elements payload. It
                                            // checks for a missing dateRange itself.
                                            SetDateRanges();
                                        }
                                    }
                                }

                            } else if (response.has("status_code")) {
                                int statusCode = response.getInt("status_code");
                                if (statusCode == 500) {
                                    dialogFinish("Any Server error");
                                } else if (statusCode == 401) {
                                    Intent mServiceIntent = new Intent(getActivity(), LoginTokenRefreshService.class);

                                    getActivity().stopService(mServiceIntent);
                                    mSharedPreference.logoutUser();

                                } else if (statusCode == 404) {
                                    dialogFinish("Not Found");
                                } else if (statusCode == 406) {
                                    dialogFinish("Not Acceptable");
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
                    NetworkResponse errorResponseCheck = error.networkResponse;
                    if (errorResponseCheck != null) {
                        if (errorResponseCheck.data != null) {
                            switch (errorResponseCheck.statusCode) {
                                case 401:
                                    Log.e("401", "401" + error);
                                    Common.PDialogHide();
                                    Intent mServiceIntent = new Intent(getActivity(), LoginTokenRefreshService.class);
                                    getActivity().stopService(mServiceIntent);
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
                } catch (Exception ex) {
                    ex.printStackTrace();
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
        // 30 s per try, with Volley's default retry count and backoff.
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObjReqTokenData.setRetryPolicy(policy);

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReqTokenData, token_data_tag_string_req);

    }

    /**
     * Builds the wheel labels from the date-range options and makes the first option the default
     * range. With two options the array gets two labels and index 0 supplies strDateRange. The
     * option list must not be empty, because get(0) throws. Without a date range entry nothing is
     * set. loadData(null, null) fetches only if a node is already chosen.
     */
    private void SetDateRanges() {
        if (dateRanges != null && dateRanges.getOptions() != null) {
            // The array is rebuilt on every call. Index j matches getOptions().get(j), which
            // onClick relies on when it maps a wheel position back to a value.
            arrayListDateRangeSelect = new String[dateRanges.getOptions().size()];
            for (int j = 0; j < dateRanges.getOptions().size(); j++) {
                arrayListDateRangeSelect[j] = dateRanges.getOptions().get(j).getDisplay_name();
            }
            strDateRange = dateRanges.getOptions().get(0).getValue();
            txtSelectDateRange.setText(dateRanges.getOptions().get(0).getDisplay_name());
            loadData(null, null);
        }
    }

    /**
     * Event times are parsed with dateFormatServer and shown in dateFormatStoppage. date is a scratch field
     * reused for every parse.
     */
    SimpleDateFormat format1 = new SimpleDateFormat(Common.dateFormatServer);
    SimpleDateFormat format2 = new SimpleDateFormat(Common.dateFormatStoppage);
    Date date;
    /**
     * nodeId holds the last chosen node and strDateRange the value of the chosen range option. A
     * stoppages fetch needs both, and each keeps its value until the next pick.
     */
    private String nodeId, strDateRange;
    /**
     * Set in onCreateView. A new adapter is attached to it on each successful stoppages response.
     */
    private RecyclerView recycleViewStoppages;
    /**
     * Replaced with a new list at the start of every stoppages response, then handed to the
     * adapter.
     */
    private ArrayList<Stoppages> stoppagesList;
    private AdapterStoppages adapterStoppages;

    /**
     * Fetches stoppage events for the current node and range. The path is
     * productionOnlineStoppagesUrlGet, then "/", nodeId, "/", the range value and "/stop", so node
     * N with range value R ends in "/N/R/stop". The body is parsed into stoppagesList and shown.
     */
    private void apiGetStoppagesItems() {
        Common.PDialogShow(getActivity());
        JsonObjectRequest jsonObjReqToken = new JsonObjectRequest(Request.Method.GET, AppUrl.productionOnlineStoppagesUrlGet + "/" + nodeId + "/" + strDateRange + "/stop", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Hidden at once and again in finally, so the progress dialog closes even
                        // if parsing throws.
                        Common.PDialogHide();

                        try {
                            JSONObject userObject = new JSONObject(response.toString());
                            // A body without "success" carries a status_code, handled below.
                            int strSuccess = userObject.optInt("success");
                            stoppagesList = new ArrayList<>();
                            if (strSuccess == 1) {
                                JSONObject jsonPayload = userObject.getJSONObject("payload");
                                // getJSONArray throws if "events" is missing. The catch then logs
                                // it and the list on screen is left unchanged.
                                JSONArray jsonEvents = jsonPayload.getJSONArray("events");


                                // With no events the loop is skipped, but setRecyclerView still
                                // runs with the empty list, which clears rows from an earlier
                                // fetch.
                                if (jsonEvents != null && jsonEvents.length() > 0) {
                                    for (int sp1 = 0; sp1 < jsonEvents.length(); sp1++) {
                                        Stoppages stoppages = new Stoppages();

                                        // eventType, calculativeDiff, textColor and fillColor are
                                        // stored as strings exactly as received. A missing key
                                        // throws and stops the whole response.
                                        stoppages.setEventType(jsonEvents.getJSONObject(sp1).getString("eventType"));
                                        // A date that does not match Common.dateFormatServer throws
                                        // ParseException. That ends the whole loop in the catch,
                                        // so none of the events in this response are shown.
                                        date = format1.parse(jsonEvents.getJSONObject(sp1).getString("startDateTime"));
                                        // format2 rewrites the parsed time in the display pattern,
                                        // so rows show Common.dateFormatStoppage text, not the
                                        // server's format.
                                        stoppages.setStartDateTime(format2.format(date));
                                        date = format1.parse(jsonEvents.getJSONObject(sp1).getString("endDateTime"));
                                        stoppages.setEndDateTime(format2.format(date));
                                        stoppages.setCalculativeDiff(jsonEvents.getJSONObject(sp1).getString("calculativeDiff"));
                                        stoppages.setTextColor(jsonEvents.getJSONObject(sp1).getString("textColor"));
                                        stoppages.setFillColor(jsonEvents.getJSONObject(sp1).getString("fillColor"));

                                        stoppagesList.add(stoppages);
                                    }
                                }

                                // Called only when success is 1. Other bodies fall to the
                                // status_code branch and keep the previous rows.
                                setRecyclerView();

                            } else if (response.has("status_code")) {
                                int statusCode = response.getInt("status_code");
                                if (statusCode == 500) {
                                    dialogFinish("Any Server error");
                                } else if (statusCode == 401) {
                                    Intent mServiceIntent = new Intent(getActivity(), LoginTokenRefreshService.class);

                                    getActivity().stopService(mServiceIntent);
                                    mSharedPreference.logoutUser();

                                } else if (statusCode == 404) {
                                    dialogFinish("Not Found");
                                } else if (statusCode == 406) {
                                    dialogFinish("Not Acceptable");
                                }
                            }

                        } catch (Exception ex) {
                            // Besides JSONException, a ParseException from the date fields lands
                            // here. Both are only logged.
                            Log.e("Exception>>", ex.toString());
                        } finally {
                            Common.PDialogHide();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                try {
                    VolleyLog.d("ResponseEnergyFrag>>", "Error: " + error.getMessage());
                    NetworkResponse errorResponseCheck = error.networkResponse;
                    if (errorResponseCheck != null) {
                        if (errorResponseCheck.data != null) {
                            switch (errorResponseCheck.statusCode) {
                                case 401:
                                    Log.e("401", "401" + error);
                                    Common.PDialogHide();
                                    Intent mServiceIntent = new Intent(getActivity(), LoginTokenRefreshService.class);
                                    getActivity().stopService(mServiceIntent);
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
                } catch (Exception ex) {
                    ex.printStackTrace();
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
        // 30 s per try, with Volley's default retries and backoff.
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObjReqToken.setRetryPolicy(policy);

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReqToken, "tag_get_frag_online_energy");
    }

    /**
     * Creates a new adapter and a vertical LinearLayoutManager on every call, replacing whatever
     * the list showed before. It must run after stoppagesList is filled.
     */
    private void setRecyclerView() {
        adapterStoppages = new AdapterStoppages(getActivity(), stoppagesList);
        recycleViewStoppages.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recycleViewStoppages.setAdapter(adapterStoppages);
    }

    /**
     * Shows an alert with the given message. The confirm button only dismisses it, and the
     * fragment and its screen stay as they were.
     */
    private void dialogFinish(String dil_msg) {
        new SweetAlertDialog(getActivity())
                .setTitleText("epronitor")
                .setContentText(dil_msg)
                .setConfirmText("OK")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                    }
                })
                .show();
    }

    private ArrayList<SelectOption> selectOptions;


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtSelectDateRange:
                // Until the date-range response has been parsed the array is null, so a tap does
                // nothing.
                if (arrayListDateRangeSelect != null) {
                    // The wheel shows three rows and always opens at index 0, not at the current
                    // choice.
                    new WheelViewDialog(getActivity()).setTitle("Select Date Range")
                            .setItems(arrayListDateRangeSelect)
                            .setButtonText("OK")
                            .setDialogStyle(Color.parseColor("#000000"))
                            .setCount(3)
                            .setSelection(0)
                            .setOnDialogItemClickListener(new WheelViewDialog.OnDialogItemClickListener() {
                                @Override
                                public void onItemClick(int position, String s) {
                                    txtSelectDateRange.setText(s);
                                    // position indexes dateRanges' options because the labels were
                                    // built in the same order. For example, with options A, B and
                                    // C, picking index 2 sets strDateRange to C's value and shows
                                    // C's display name.
                                    strDateRange = dateRanges.getOptions().get(position).getValue();

                                    // Null keeps the current nodeId, so the new range is fetched
                                    // for the node already chosen. No fetch happens if no node has
                                    // been chosen yet.
                                    loadData(null, null);
                                }
                            })
                            .show();
                }
                break;

            default:
                break;
        }
    }
}
