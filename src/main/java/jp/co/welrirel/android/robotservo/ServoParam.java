package jp.co.welrirel.android.robotservo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Servo parameter, for ServoManager.queryParams. Carries no fields: nothing in this client reads or writes any.
 */
public class ServoParam implements Parcelable {

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

    public static final Creator<ServoParam> CREATOR
	    = new Creator<ServoParam>() {
	    public ServoParam createFromParcel(Parcel in) {
	        return new ServoParam();
	    }

	    public ServoParam[] newArray(int size) {
	        return new ServoParam[size];
	    }
	};
}
