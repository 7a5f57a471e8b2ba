/*
 * Groups one Primary, one SelectOption and one SubItems into a single Parcelable. It writes each
 * one as a nested parcelable, primary first, then selectOption, then subItems, and reads them back
 * in that same order. Any of the three may be null: writeParcelable writes a null marker and
 * readParcelable returns null for it.
 */
package tallano.solution.epronitor.constructor;

import android.os.Parcel;
import android.os.Parcelable;

public class ReportItem implements Parcelable {

    Primary primary;
    SelectOption selectOption;
    SubItems subItems;

    public Primary getPrimary() {
        return primary;
    }

    public void setPrimary(Primary primary) {
        this.primary = primary;
    }

    public SelectOption getSelectOption() {
        return selectOption;
    }

    public void setSelectOption(SelectOption selectOption) {
        this.selectOption = selectOption;
    }

    public SubItems getSubItems() {
        return subItems;
    }

    public void setSubItems(SubItems subItems) {
        this.subItems = subItems;
    }

    public ReportItem() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable stores each object's class name before its data, which is why reading
        // needs a class loader.
        dest.writeParcelable(this.primary, flags);
        dest.writeParcelable(this.selectOption, flags);
        dest.writeParcelable(this.subItems, flags);
    }

    public static final Parcelable.Creator<ReportItem> CREATOR = new Parcelable.Creator<ReportItem>() {
        @Override
        public ReportItem createFromParcel(Parcel in) {
            ReportItem c = new ReportItem();
            // Each read uses the class loader of the expected type so the nested class named in
            // the parcel can be found. The order must match writeToParcel.
            c.primary = in.readParcelable(Primary.class.getClassLoader());
            c.selectOption = in.readParcelable(SelectOption.class.getClassLoader());
            c.subItems = in.readParcelable(SubItems.class.getClassLoader());
            return c;
        }

        @Override
        public ReportItem[] newArray(int size) {
            return new ReportItem[size];
        }
    };
}
