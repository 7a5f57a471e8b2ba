/*
 * Pairs a string key with a list of Primary objects and parcels both. The key is written first and
 * the list second, as a typed list that is rebuilt through Primary's Creator.
 */
package tallano.solution.epronitor.constructor;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SubItems implements Parcelable {

    String key;
    ArrayList<Primary> primaryArrayList;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public ArrayList<Primary> getPrimaryArrayList() {
        return primaryArrayList;
    }

    public void setPrimaryArrayList(ArrayList<Primary> primaryArrayList) {
        this.primaryArrayList = primaryArrayList;
    }

    public SubItems() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.key);
        // writeTypedList writes the size and then each element without class names. A null list is
        // written as size -1, which createTypedArrayList turns back into null.
        dest.writeTypedList(this.primaryArrayList);
    }

    public static final Parcelable.Creator<SubItems> CREATOR = new Parcelable.Creator<SubItems>() {
        @Override
        public SubItems createFromParcel(Parcel in) {
            SubItems c = new SubItems();
            c.key = in.readString();
            // Passing Primary.CREATOR lets elements be rebuilt without class names or a class
            // loader, so only Primary objects may be in this list.
            c.primaryArrayList = in.createTypedArrayList(Primary.CREATOR);
            return c;
        }

        @Override
        public SubItems[] newArray(int size) {
            return new SubItems[size];
        }
    };
}
