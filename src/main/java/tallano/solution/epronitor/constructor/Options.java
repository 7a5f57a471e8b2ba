/*
 * Carries one select-field option between screens as a Parcelable. writeToParcel and CREATOR must
 * handle the fields in the same order: display_name, value, selected, optgroup. A new field has to
 * be added at the same place in both.
 */
package tallano.solution.epronitor.constructor;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One choice of a select field: the text shown, the value sent, and its selected flag and group.
 */
public class Options implements Parcelable {

    String display_name;
    String value;
    /**
     * Kept as the server's string flag. Only a setter exists, so the value is read back only
     * through parceling.
     */
    String selected;
    int optgroup;

    public Options() {
    }

    public String getDisplay_name() {
        return display_name;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setSelected(String selected) {
        this.selected = selected;
    }

    public void setOptgroup(int optgroup) {
        this.optgroup = optgroup;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.display_name);
        dest.writeString(this.value);
        dest.writeString(this.selected);
        dest.writeInt(this.optgroup);
    }

    /**
     * Rebuilds an option by reading in write order. A mismatch would shift every later field into
     * the wrong slot.
     */
    public static final Parcelable.Creator<Options> CREATOR = new Parcelable.Creator<Options>() {
        @Override
        public Options createFromParcel(Parcel in) {
            Options c = new Options();
            c.display_name = in.readString();
            c.value = in.readString();
            c.selected = in.readString();
            c.optgroup = in.readInt();
            return c;
        }

        @Override
        public Options[] newArray(int size) {
            return new Options[size];
        }
    };
}
