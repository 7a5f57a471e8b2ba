/*
 * Holds twelve strings with plain getters and setters and carries them through an Android Parcel.
 * writeToParcel writes the fields one after another, and the Creator reads them back in the same
 * sequence, because a Parcel is read strictly in order. SubItems parcels lists of these objects,
 * and ReportItem nests one. A field added or moved must change in both writeToParcel and
 * createFromParcel at the same place.
 */
package tallano.solution.epronitor.constructor;

import android.os.Parcel;
import android.os.Parcelable;

public class Primary implements Parcelable{

    /**
     * These fields are package-private and are assigned directly by the Creator below rather than
     * through the setters.
     */
    String key;
    String label;
    String label_name;
    String input_type;
    String input_name;
    String indexNameForSelect;
    String input_required;
    String input_extraAttributes;
    String input_checked;
    String input_value;
    String input_labelContent;
    String onCheckContentIndex;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel_name() {
        return label_name;
    }

    public void setLabel_name(String label_name) {
        this.label_name = label_name;
    }

    public String getInput_type() {
        return input_type;
    }

    public void setInput_type(String input_type) {
        this.input_type = input_type;
    }

    public String getInput_name() {
        return input_name;
    }

    public void setInput_name(String input_name) {
        this.input_name = input_name;
    }

    public String getIndexNameForSelect() {
        return indexNameForSelect;
    }

    public void setIndexNameForSelect(String indexNameForSelect) {
        this.indexNameForSelect = indexNameForSelect;
    }

    public String getInput_required() {
        return input_required;
    }

    public void setInput_required(String input_required) {
        this.input_required = input_required;
    }

    public String getInput_extraAttributes() {
        return input_extraAttributes;
    }

    public void setInput_extraAttributes(String input_extraAttributes) {
        this.input_extraAttributes = input_extraAttributes;
    }

    public String getInput_checked() {
        return input_checked;
    }

    public void setInput_checked(String input_checked) {
        this.input_checked = input_checked;
    }

    public String getInput_value() {
        return input_value;
    }

    public void setInput_value(String input_value) {
        this.input_value = input_value;
    }

    public String getInput_labelContent() {
        return input_labelContent;
    }

    public void setInput_labelContent(String input_labelContent) {
        this.input_labelContent = input_labelContent;
    }

    public String getOnCheckContentIndex() {
        return onCheckContentIndex;
    }

    public void setOnCheckContentIndex(String onCheckContentIndex) {
        this.onCheckContentIndex = onCheckContentIndex;
    }

    /**
     * Used by the Creator; every field starts as null until it is set or read from a parcel.
     */
    public Primary() {
    }



    @Override
    public int describeContents() {
        // Returns 0 because only strings are written and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order defines the parcel layout. Parcel.writeString accepts null and readString
        // returns it as null, so unset fields survive a round trip.
        dest.writeString(this.key);
        dest.writeString(this.label);
        dest.writeString(this.label_name);
        dest.writeString(this.input_type);
        dest.writeString(this.input_name);
        dest.writeString(this.indexNameForSelect);
        dest.writeString(this.input_required);
        dest.writeString(this.input_extraAttributes);
        dest.writeString(this.input_checked);
        dest.writeString(this.input_value);
        dest.writeString(this.input_labelContent);
        dest.writeString(this.onCheckContentIndex);
    }

    public static final Parcelable.Creator<Primary> CREATOR = new Parcelable.Creator<Primary>() {
        @Override
        public Primary createFromParcel(Parcel in) {
            // Reads must mirror the write order exactly. Swapping two lines, say label and
            // label_name, would silently swap their values rather than fail.
            Primary c = new Primary();
            c.key = in.readString();
            c.label = in.readString();
            c.label_name = in.readString();
            c.input_type = in.readString();
            c.input_name = in.readString();
            c.indexNameForSelect = in.readString();
            c.input_required = in.readString();
            c.input_extraAttributes = in.readString();
            c.input_checked = in.readString();
            c.input_value = in.readString();
            c.input_labelContent = in.readString();
            c.onCheckContentIndex = in.readString();
            return c;
        }

        @Override
        public Primary[] newArray(int size) {
            // Returns an array of the given size filled with nulls, as the Parcelable contract
            // needs for typed array reads.
            return new Primary[size];
        }
    };
}
