/*
 * Parcelable form of one select field. It nests its options, so a whole field with all its choices
 * travels in one parcel. The parcel holds key, name and label as strings, followed by the options
 * as a typed list, and CREATOR reads them back in that order.
 */
package tallano.solution.epronitor.constructor;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A select field of the report form: its key, name, label and the options it offers.
 */
public class SelectOption implements Parcelable {

    String key;
    String name;
    String label;
    ArrayList<Options> options;

    public SelectOption() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public ArrayList<Options> getOptions() {
        return options;
    }

    public void setOptions(ArrayList<Options> options) {
        this.options = options;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.key);
        dest.writeString(this.name);
        dest.writeString(this.label);
        // writeTypedList flattens each option through Options.writeToParcel. A null list is
        // written as a marker, so it reads back as null, not as an empty list.
        dest.writeTypedList(this.options);
    }

    public static final Parcelable.Creator<SelectOption> CREATOR = new Parcelable.Creator<SelectOption>() {
        @Override
        public SelectOption createFromParcel(Parcel in) {
            SelectOption c = new SelectOption();
            c.key = in.readString();
            c.name = in.readString();
            c.label = in.readString();
            // createTypedArrayList needs Options.CREATOR to rebuild each element, so Options must
            // stay Parcelable with a matching CREATOR.
            c.options = in.createTypedArrayList(Options.CREATOR);
            return c;
        }

        @Override
        public SelectOption[] newArray(int size) {
            return new SelectOption[size];
        }
    };
}
