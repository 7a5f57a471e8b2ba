/*
 * Flattens groups into one row list of headings and, for expanded groups, their readings, and
 * rebuilds that list each time a heading is tapped. The set of expanded titles is the only state
 * that changes after construction, and buildRows derives rows from groups and that set. The Java
 * class of each row object decides its view type, and so its holder and layout.
 */
package tallano.solution.epronitor.exapanddable_list;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tallano.solution.epronitor.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * An expandable list: one heading row per group, named by the titleName whose id is the group's
 * title (or by the title itself), and under an expanded heading one row per reading. A tap on a
 * heading opens or closes it. The groups are copied, so the caller may refill its list.
 */
public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADING = 0;
    private static final int TYPE_ITEM = 1;

    private final Activity activity;
    private final ArrayList<MobileOS> groups;
    private final ArrayList<IdTitleName> titleNames;
    /**
     * Holds group titles, not positions, so two groups with the same title open and close
     * together.
     */
    private final HashSet<String> expanded = new HashSet<>();
    /**
     * Mixes MobileOS headings and Phone readings; an index into this list is the adapter position.
     */
    private final List<Object> rows = new ArrayList<>();

    public RecyclerAdapter(Activity activity, ArrayList<MobileOS> groups, ArrayList<IdTitleName> titleNames) {
        this.activity = activity;
        this.groups = new ArrayList<>(groups);
        this.titleNames = new ArrayList<>(titleNames);
        buildRows();
    }

    /**
     * Each group adds its heading, then its readings if its title is expanded. Example: group A
     * with two readings expanded and group B with one reading collapsed give [A, a1, a2, B], which
     * is four rows.
     */
    private void buildRows() {
        rows.clear();
        for (MobileOS group : groups) {
            rows.add(group);
            if (expanded.contains(group.getTitle())) {
                rows.addAll(group.getItems());
            }
        }
    }

    /**
     * Linear search that returns the first titleName whose id equals the group title. With no
     * match, the raw title is shown.
     */
    private String headingName(MobileOS group) {
        for (IdTitleName titleName : titleNames) {
            if (titleName.getId().equals(group.getTitle())) {
                return titleName.getTitleName();
            }
        }
        return group.getTitle();
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position) instanceof MobileOS ? TYPE_HEADING : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        if (viewType == TYPE_HEADING) {
            return new HeadingHolder(inflater.inflate(R.layout.expandable_heading, parent, false));
        }
        return new ItemHolder(inflater.inflate(R.layout.expandable_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object row = rows.get(position);
        if (holder instanceof HeadingHolder) {
            final MobileOS group = (MobileOS) row;
            HeadingHolder heading = (HeadingHolder) holder;
            heading.txtHeading.setText(headingName(group));
            heading.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // remove returns false when the title was not expanded. One call therefore
                    // closes an open group, or detects a closed one that then gets opened.
                    if (!expanded.remove(group.getTitle())) {
                        expanded.add(group.getTitle());
                    }
                    // Rows must be rebuilt before the notify, or the view would read the counts
                    // and positions of the old list.
                    buildRows();
                    notifyDataSetChanged();
                }
            });
        } else {
            Phone phone = (Phone) row;
            ItemHolder item = (ItemHolder) holder;
            item.txtName.setText(phone.getParameterFullName());
            // Value and unit are joined by one space, so "230" and "V" give "230 V"; a null part
            // prints as "null".
            item.txtValue.setText(phone.getValue() + " " + phone.getUnit());
            item.txtTime.setText(phone.getDateTime());
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    static class HeadingHolder extends RecyclerView.ViewHolder {
        TextView txtHeading;

        HeadingHolder(View view) {
            super(view);
            txtHeading = view.findViewById(R.id.txt_heading);
        }
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        TextView txtName, txtValue, txtTime;

        ItemHolder(View view) {
            super(view);
            txtName = view.findViewById(R.id.txt_item_name);
            txtValue = view.findViewById(R.id.txt_item_value);
            txtTime = view.findViewById(R.id.txt_item_time);
        }
    }
}
