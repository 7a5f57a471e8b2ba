/*
 * Shows one row per reading map in a RecyclerView, each row pairing a name label with a value and
 * unit. Rows read the keys "ParName", "ParValue" and "ParUnit" from the map at their position and
 * join them into two text views. setNewList swaps the contents in place and redraws every row. The
 * list given to the constructor is kept by reference, so setNewList clears and refills the
 * caller's own list.
 */
package tallano.solution.epronitor.adapter;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tallano.solution.epronitor.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AdapterEnergyOnlineMonitoring extends RecyclerView.Adapter<AdapterEnergyOnlineMonitoring.MyViewHolder> {

    private final ArrayList<HashMap<String, String>> array;
    /**
     * Reassigned on every bind and read only inside onBindViewHolder; it keeps no state between
     * rows.
     */
    private HashMap<String, String> resultP;
    private FragmentActivity activity;
    private View itemView;


    public AdapterEnergyOnlineMonitoring(FragmentActivity activity, ArrayList<HashMap<String, String>> array) {
        this.activity = activity;
        this.array = array;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_energy_onilne_monitoring, parent, false);

        return new MyViewHolder(itemView);

    }

    // Replace the contents of a view (called by the layout manager)
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        resultP = array.get(position);

        // A missing key makes get return null, and string concatenation then shows "null:" rather
        // than failing.
        holder.txtParName.setText(resultP.get("ParName") + ":");

        // For ParValue "230" and ParUnit "V" the row shows "230 V".
        holder.txtParValue.setText(resultP.get("ParValue") + " " + resultP.get("ParUnit"));


    }


    @Override
    public int getItemCount() {
        return array.size();
    }


    /**
     * readingList must be a different list from the one held here, because clear() runs before
     * addAll().
     */
    public void setNewList(ArrayList<HashMap<String, String>> readingList) {
        array.clear();
        array.addAll(readingList);
        // No finer change information is known, so every visible row is rebound.
        notifyDataSetChanged();
    }


    /**
     * Looks up both text views once per inflated row, so binding does not search the view tree
     * again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView txtParName, txtParValue;

        public MyViewHolder(View view) {
            super(view);

            txtParName = view.findViewById(R.id.txt_par_name);
            txtParValue = view.findViewById(R.id.txt_par_value);
        }
    }
}
