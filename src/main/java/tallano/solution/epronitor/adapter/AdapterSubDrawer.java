/*
 * Turns a list of SubDrawerName rows into clickable title rows and forwards each tap to the
 * hosting HomeActivity through FragemntReplaceListener. The adapter reads the list it is given
 * directly and keeps no copy, so changes to that list appear only after the caller notifies the
 * adapter.
 */
package tallano.solution.epronitor.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tallano.solution.epronitor.HomeActivity;
import tallano.solution.epronitor.R;
import tallano.solution.epronitor.constructor.SubDrawerName;

import java.util.ArrayList;

/**
 * Shows the drawer's sub-list, one title per row. A tap hands the row's key and category to the
 * host, which opens that page.
 */
public class AdapterSubDrawer extends RecyclerView.Adapter<AdapterSubDrawer.MyViewHolder> {

    /**
     * Callback for a row tap; it receives the row's key and category exactly as the row holds
     * them.
     */
    public interface FragemntReplaceListener {
        void FragementReplace(String fragementName, int category);
    }

    private final ArrayList<SubDrawerName> array;
    private final FragemntReplaceListener listener;

    public AdapterSubDrawer(ArrayList<SubDrawerName> array, HomeActivity host) {
        this.array = array;
        // This assignment compiles only because HomeActivity implements FragemntReplaceListener,
        // so taps call back into the activity the adapter was built with.
        this.listener = host;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_sub_drawer, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final SubDrawerName item = array.get(position);
        holder.txtTitle.setText(item.getTitle());
        // The listener is set again on every bind and captures this position's item, so a recycled
        // holder reports the item it now shows, not the one it showed before.
        holder.txtTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.FragementReplace(item.getKey(), item.getCategory());
            }
        });
    }

    @Override
    public int getItemCount() {
        return array.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView txtTitle;

        public MyViewHolder(View view) {
            super(view);
            txtTitle = view.findViewById(R.id.txt_sub_drawer_title);
        }
    }
}
