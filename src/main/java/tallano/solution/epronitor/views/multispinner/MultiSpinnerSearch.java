/*
 * TextView that acts as a multi-select. Selection state lives on the KeyPairBoolData objects of
 * the list passed to setItems, and the view reads it back whenever it needs it. Each click builds
 * a new dialog: filter fills the shown list and the adapter in the same order, so a ListView
 * position maps to shown.get(position). Check changes are written straight onto the items, so they
 * survive re-filtering. Every close of the dialog rewrites the text, calls the listener and sends
 * the broadcast, in that order.
 */
package tallano.solution.epronitor.views.multispinner;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A multi-select that shows the chosen items' names. A click opens a dialog with a search field
 * and a check per item; when the dialog closes, the listener gets the chosen items and the
 * "android.intent.action.SPIN_OPEN" broadcast tells the page to show them.
 */
public class MultiSpinnerSearch extends TextView {

    /**
     * The caller's list itself, not a copy, so flags set here are visible on the caller's objects
     * too.
     */
    private List<KeyPairBoolData> items = new ArrayList<>();
    /**
     * Items listed in the open dialog, in adapter order. It must be rebuilt in step with the
     * adapter, or clicks would flag the wrong item.
     */
    private final List<KeyPairBoolData> shown = new ArrayList<>();
    /**
     * Null until setItems is called; onDismiss checks for null before using it.
     */
    private SpinnerListener listener;

    public MultiSpinnerSearch(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A tap on the chosen items opens the dialog again, as on a spinner.
        setClickable(true);
    }

    /**
     * Only marks the item at position as selected and never clears flags that are already set. A
     * position outside 0..size-1, such as -1, selects nothing. showSelected then shows every
     * selected item.
     */
    public void setItems(List<KeyPairBoolData> items, int position, SpinnerListener listener) {
        this.items = items;
        this.listener = listener;
        if (position >= 0 && position < items.size()) {
            items.get(position).setSelected(true);
        }
        showSelected();
    }

    public List<KeyPairBoolData> getSelectedItems() {
        List<KeyPairBoolData> selected = new ArrayList<>();
        for (KeyPairBoolData item : items) {
            if (item.isSelected()) {
                selected.add(item);
            }
        }
        return selected;
    }

    /**
     * Ids in list order; empty when nothing is selected.
     */
    public List<Integer> getSelectedIds() {
        List<Integer> ids = new ArrayList<>();
        for (KeyPairBoolData item : getSelectedItems()) {
            ids.add(item.getId());
        }
        return ids;
    }

    private void showSelected() {
        List<String> names = new ArrayList<>();
        for (KeyPairBoolData item : getSelectedItems()) {
            names.add(item.getName());
        }
        // An empty selection gives empty text. Two selected items named A and B give "A, B".
        setText(TextUtils.join(", ", names));
    }

    @Override
    public boolean performClick() {
        super.performClick();
        final Context context = getContext();
        // A new adapter, ListView and dialog on every click; nothing from an earlier dialog is
        // reused.
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_multiple_choice);
        final ListView listView = new ListView(context);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView has already toggled the check at this filtered position. The new state
                // is copied to the item it maps to through shown.
                shown.get(position).setSelected(listView.isItemChecked(position));
            }
        });

        EditText search = new EditText(context);
        search.setHint("Search");
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-filters on every keystroke. Checks are restored from the item flags, so
                // narrowing the search never drops a choice.
                filter(s.toString(), adapter, listView);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The initial fill with an empty query lists every item with its current check.
        filter("", adapter, listView);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(search);
        layout.addView(listView);

        // The OK button has no handler of its own. OK, Back and a tap outside all close the
        // dialog, and the selection is only published in onDismiss.
        new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Runs on every close, even if nothing changed, so the listener and the
                        // broadcast fire each time.
                        showSelected();
                        if (listener != null) {
                            listener.onItemsSelected(getSelectedItems());
                        }
                        context.sendBroadcast(new Intent("android.intent.action.SPIN_OPEN"));
                    }
                })
                .show();
        return true;
    }

    /**
     * Case-insensitive substring match using toLowerCase in the default locale. Every item needs a
     * non-null name, or getName().toLowerCase() throws.
     */
    private void filter(String query, ArrayAdapter<String> adapter, ListView listView) {
        shown.clear();
        adapter.clear();
        for (KeyPairBoolData item : items) {
            if (item.getName().toLowerCase().contains(query.toLowerCase())) {
                shown.add(item);
                adapter.add(item.getName());
            }
        }
        // Checks are set only after the adapter is filled, by position, from each listed item's
        // flag.
        for (int i = 0; i < shown.size(); i++) {
            listView.setItemChecked(i, shown.get(i).isSelected());
        }
    }
}
