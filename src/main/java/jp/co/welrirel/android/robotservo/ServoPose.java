/*
 * Carries one servo's id and angle across Binder as a parcel of two ints.
 */
package jp.co.welrirel.android.robotservo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Servo position.
 */
public class ServoPose implements Parcelable {
    public int servoId;
    public int angle;

    public ServoPose() {
	}
	
    private ServoPose(Parcel in) {
        readFromParcel(in);
    }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.servoId);
		dest.writeInt(this.angle);
	}

    public static final Creator<ServoPose> CREATOR
	    = new Creator<ServoPose>() {
	    public ServoPose createFromParcel(Parcel in) {
	        return new ServoPose(in);
	    }

	    public ServoPose[] newArray(int size) {
	        return new ServoPose[size];
	    }
	};

	/**
	 * Reads in the same order that writeToParcel writes, servoId then angle; changing one side
	 * alone swaps the fields.
	 */
	public void readFromParcel(Parcel in) {
		this.servoId = in.readInt();
		this.angle = in.readInt();
	}
}
