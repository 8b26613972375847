package jp.co.welrirel.android.robotservo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Servo setting, for ServoManager.querySettings. Carries no fields: nothing in this client reads or writes any.
 */
public class ServoSetting implements Parcelable {

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

    public static final Creator<ServoSetting> CREATOR
	    = new Creator<ServoSetting>() {
	    public ServoSetting createFromParcel(Parcel in) {
	        return new ServoSetting();
	    }

	    public ServoSetting[] newArray(int size) {
	        return new ServoSetting[size];
	    }
	};
}
