/*
 * Stand-in for the wheel picker dialog of the WheelView library (com.wx.wheelview), which no
 * registry reached here serves. A plain dialog: a title, a single-choice list and one button;
 * the button hands the chosen row to the listener.
 */
package com.wx.wheelview.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class WheelViewDialog {

    public interface OnDialogItemClickListener {
        void onItemClick(int position, String s);
    }

    private final AlertDialog.Builder builder;
    private String[] items = new String[0];
    private String buttonText = "OK";
    private int selection;
    private OnDialogItemClickListener listener;

    public WheelViewDialog(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    public WheelViewDialog setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public WheelViewDialog setItems(String[] items) {
        this.items = items;
        return this;
    }

    public WheelViewDialog setButtonText(String text) {
        buttonText = text;
        return this;
    }

    /** The wheel's colour; the plain list keeps the theme's. */
    public WheelViewDialog setDialogStyle(int color) {
        return this;
    }

    /** How many rows the wheel shows at once; the plain list shows them all. */
    public WheelViewDialog setCount(int count) {
        return this;
    }

    public WheelViewDialog setSelection(int selection) {
        this.selection = selection;
        return this;
    }

    public WheelViewDialog setOnDialogItemClickListener(OnDialogItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        builder.setSingleChoiceItems(items, selection, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selection = which;
            }
        });
        builder.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null && selection >= 0 && selection < items.length) {
                    listener.onItemClick(selection, items[selection]);
                }
            }
        });
        builder.show();
    }
}
