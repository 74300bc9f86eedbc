package jp.co.sydatra.richflyer.history;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A button of a history entry: title, action value, action type and its index (0 to 2).
 */
public class ActionButton implements Parcelable {
    public final String title;
    public final String actionValue;
    public final String actionType;
    public final int index;

    public ActionButton(String title, String actionValue, String actionType, int index) {
        this.title = title;
        this.actionValue = actionValue;
        this.actionType = actionType;
        this.index = index;
    }

    protected ActionButton(Parcel in) {
        title = in.readString();
        actionValue = in.readString();
        actionType = in.readString();
        index = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(actionValue);
        dest.writeString(actionType);
        dest.writeInt(index);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ActionButton> CREATOR = new Creator<ActionButton>() {
        @Override
        public ActionButton createFromParcel(Parcel in) {
            return new ActionButton(in);
        }

        @Override
        public ActionButton[] newArray(int size) {
            return new ActionButton[size];
        }
    };
}
