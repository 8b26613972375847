package jp.co.welrirel.android.robotservo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Servo status, for ServoManager.queryStatuses. Carries no fields: nothing in this client reads or writes any.
 */
public class ServoStatus implements Parcelable {

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

    public static final Creator<ServoStatus> CREATOR
	    = new Creator<ServoStatus>() {
	    public ServoStatus createFromParcel(Parcel in) {
	        return new ServoStatus();
	    }

	    public ServoStatus[] newArray(int size) {
	        return new ServoStatus[size];
	    }
	};
}
