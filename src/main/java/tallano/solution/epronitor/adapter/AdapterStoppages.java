/*
 * Shows stoppage records in a RecyclerView, one row each with start time, end time and a
 * difference text taken from a Stoppages object. Each row's colors come from its record. The text
 * color is parsed for all three text views. When that color is anything but the exact string
 * "#000000", the row background also takes the record's fill color. Otherwise the background is
 * removed. Because holders are reused, every bind sets both text color and background, so no row
 * keeps a color from the record it showed before.
 */
package tallano.solution.epronitor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import tallano.solution.epronitor.R;
import tallano.solution.epronitor.constructor.Stoppages;

import java.util.ArrayList;
import java.util.List;

public class AdapterStoppages extends RecyclerView.Adapter<AdapterStoppages.MyViewHolder> {

    private final List<Stoppages> array;
    Context context;
    private View itemView;


    public AdapterStoppages(Context host, ArrayList<Stoppages> data) {
        array = data;
        context = host;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.stoppages_item, parent, false);

        return new AdapterStoppages.MyViewHolder(itemView);

    }

    // Replace the contents of a view (called by the layout manager)
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        holder.txtStartTime.setText(array.get(position).getStartDateTime());
        holder.txtEndTime.setText(array.get(position).getEndDateTime());
        holder.txtDifference.setText(array.get(position).getCalculativeDiff());


        // The comparison is on the exact string, so "#FF000000" or "#000" take the colored branch.
        // A null text color throws NullPointerException here, and Color.parseColor throws
        // IllegalArgumentException for a string it cannot parse.
        if (!array.get(position).getTextColor().equals("#000000")) {
            holder.txtDifference.setTextColor(Color.parseColor(array.get(position).getTextColor()));
            holder.txtStartTime.setTextColor(Color.parseColor(array.get(position).getTextColor()));
            holder.txtEndTime.setTextColor(Color.parseColor(array.get(position).getTextColor()));
            // The fill color is read only in this branch. For example, text "#FF0000" with fill
            // "#FFEEEE" gives red text on a tinted row.
            holder.llStoppages.setBackgroundColor(Color.parseColor(array.get(position).getFillColor()));

        } else {
            holder.txtDifference.setTextColor(Color.parseColor(array.get(position).getTextColor()));
            holder.txtStartTime.setTextColor(Color.parseColor(array.get(position).getTextColor()));

            holder.txtEndTime.setTextColor(Color.parseColor(array.get(position).getTextColor()));
            // Clears any fill left by an earlier bind of this recycled holder.
            holder.llStoppages.setBackground(null);
        }


    }


    @Override
    public int getItemCount() {
        return array.size();
    }


    /**
     * Caches the row's three text views and container once, when the row is inflated.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView txtStartTime, txtEndTime, txtDifference;
        private LinearLayout llStoppages;

        public MyViewHolder(View view) {
            super(view);

            llStoppages = view.findViewById(R.id.llStoppages);
            txtStartTime = view.findViewById(R.id.txtStartTime);
            txtEndTime = view.findViewById(R.id.txtEndTime);
            txtDifference = view.findViewById(R.id.txtDifference);


        }
    }
}
