/*
 * Fetches the company's energy readings and draws the readings of one node as a bar chart.
 * onCreateView sets up the chart and starts the request. The response picks a node by its position
 * among the keys and hands that node's array to showChart, which builds the bars and the x-axis
 * labels. Subclasses change only nodeIndex, so all four tabs share this request and drawing code.
 */
package tallano.solution.epronitor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tallano.solution.epronitor.R;
import tallano.solution.epronitor.chartCustom.MyAxisValueFormatter;
import tallano.solution.epronitor.constructor.chartModal;
import tallano.solution.epronitor.service.LoginTokenRefreshService;
import tallano.solution.epronitor.servicecontroller.AppController;
import tallano.solution.epronitor.util.AppUrl;
import tallano.solution.epronitor.util.SharedPreference;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Charts the readings of the first energy node, one bar per parameter. TabFragment2 to 4 chart
 * the second to fourth node through nodeIndex().
 */
public class TabFragment1 extends Fragment {

    private BarChart chart;
    private SharedPreference mSharedPreference;

    /**
     * Zero-based position of the node among the response's node keys; the subclasses return 1 to
     * 3.
     */
    protected int nodeIndex() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tab, container, false);
        // Must be set before apiGetChart runs, because the URL uses the company id and getHeaders
        // uses the token stored here.
        mSharedPreference = new SharedPreference(getActivity());
        chart = v.findViewById(R.id.chart);
        chart.getAxisLeft().setValueFormatter(new MyAxisValueFormatter());
        apiGetChart();
        return v;
    }

    private void apiGetChart() {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                AppUrl.OnlineDataUrlGet + mSharedPreference.getCOMPANY_ID() + "/energy", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        int index = 0;
                        // Keys come in the order the JSON object's iterator yields them. "success"
                        // and "responseTime" are skipped and not counted. Example: keys success,
                        // "12", responseTime, "15" with nodeIndex 1 select "15".
                        for (Iterator<String> keys = response.keys(); keys.hasNext(); ) {
                            String key = keys.next();
                            if (key.equals("success") || key.equals("responseTime")) {
                                continue;
                            }
                            // The post-increment compares the count before this key, so the first
                            // node key matches index 0.
                            if (index++ == nodeIndex()) {
                                showChart(key, response.optJSONArray(key));
                                return;
                            }
                        }
                        // Reached only when there are fewer node keys than nodeIndex + 1.
                        chart.setNoDataText("Nothing to show");
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A 401 stops the token refresh service and clears the stored login; any other
                // failure only changes the chart's empty text.
                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    getActivity().stopService(new Intent(getActivity(), LoginTokenRefreshService.class));
                    mSharedPreference.logoutUser();
                } else {
                    chart.setNoDataText("Any Server error");
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // getHeaders runs when the request is sent, so it uses the token stored at that
                // moment.
                params.put("Authorization", "Bearer " + mSharedPreference.getCOMPANY_TOKEN());
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(request, "tag_energy_chart");
    }

    private void showChart(String nodeId, JSONArray readings) {
        final ArrayList<chartModal> values = new ArrayList<>();
        ArrayList<BarEntry> entries = new ArrayList<>();
        // A missing or non-array value gives null readings, and so an empty chart. Each bar's x is
        // its index i, which ties it to values.get(i).
        for (int i = 0; readings != null && i < readings.length(); i++) {
            JSONObject reading = readings.optJSONObject(i);
            values.add(new chartModal(reading.optString("parameter_fullname"), reading.optString("value")));
            entries.add(new BarEntry(i, Float.parseFloat(values.get(i).getChartValue())));
        }
        // Maps a bar's x back to its parameter name by casting the axis value to an index into
        // values.
        chart.getXAxis().setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return values.get((int) value).getChartName();
            }
        });
        chart.setData(new BarData(new BarDataSet(entries, "Node " + nodeId)));
    }
}
