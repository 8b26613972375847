package jp.co.welrirel.android.robotservo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Servo event, sent by the servo service to RobotServoServiceCallback.onServoEvent2.
 */
public class ServoEvent implements Parcelable {
    public int type;
    public int pose;
    public int error;

    public ServoEvent() {
	}

    private ServoEvent(Parcel in) {
        this.type = in.readInt();
        this.pose = in.readInt();
        this.error = in.readInt();
    }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Field order, type, pose then error, must match the Parcel constructor.
		dest.writeInt(this.type);
		dest.writeInt(this.pose);
		dest.writeInt(this.error);
	}

    public static final Creator<ServoEvent> CREATOR
	    = new Creator<ServoEvent>() {
	    public ServoEvent createFromParcel(Parcel in) {
	        return new ServoEvent(in);
	    }

	    public ServoEvent[] newArray(int size) {
	        return new ServoEvent[size];
	    }
	};
}
