package jp.co.welrirel.android.robotservo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Servo frame, for ServoManager.sendFrame. Carries no fields: nothing in this client reads or writes any.
 */
public class ServoFrame implements Parcelable {

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

	/**
	 * Reads in the same order writeToParcel writes; sendFrame's Proxy reads the reply with it.
	 */
	public void readFromParcel(Parcel in) {
	}

    public static final Creator<ServoFrame> CREATOR
	    = new Creator<ServoFrame>() {
	    public ServoFrame createFromParcel(Parcel in) {
	        return new ServoFrame();
	    }

	    public ServoFrame[] newArray(int size) {
	        return new ServoFrame[size];
	    }
	};
}
