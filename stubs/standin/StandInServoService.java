/*
 * Records what a client asks of the servo service in public fields that tests read back: install
 * registers a fresh instance under "robotservo", and both move calls store the ids and motion
 * flag, then call every registered callback before returning 0.
 */
package standin;

import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.co.welrirel.android.robotservo.RobotServoServiceCallback;
import jp.co.welrirel.android.robotservo.ServoFrame;
import jp.co.welrirel.android.robotservo.ServoManager;
import jp.co.welrirel.android.robotservo.ServoParam;
import jp.co.welrirel.android.robotservo.ServoPose;
import jp.co.welrirel.android.robotservo.ServoSetting;
import jp.co.welrirel.android.robotservo.ServoStatus;

/**
 * Stand-in for the robot's "robotservo" system service, a device that is not rebuilt here: a
 * ServoManager.Stub that answers from its own state. It keeps the callbacks registered with it,
 * remembers the motions, motion flag, lock and pose it was asked for, and tells its callbacks
 * onFinishMotion2 when a motion is done, which here is at once. The calls this client never makes
 * answer 0.
 */
public class StandInServoService extends ServoManager.Stub {
    public final List<RobotServoServiceCallback> callbacks = new CopyOnWriteArrayList<>();
    public int[] motions = new int[0];
    public boolean motionOn;
    public boolean locked;
    public int pose = -1;

    /** Registers a new stand-in as "robotservo", as the robot's system server does. */
    public static StandInServoService install() {
        StandInServoService service = new StandInServoService();
        ServiceManager.addService("robotservo", service);
        return service;
    }

    private int move(int[] ids, boolean motionOn) throws RemoteException {
        motions = ids;
        this.motionOn = motionOn;
        for (RobotServoServiceCallback callback : callbacks) {
            callback.onFinishMotion2();
        }
        return 0;
    }

    @Override
    public int moveServo(int motionId, boolean motionOn, boolean soundOn, boolean ledOn) throws RemoteException {
        return move(new int[] {motionId}, motionOn);
    }

    @Override
    public int moveServos(int[] motionIds, boolean motionOn, boolean soundOn, boolean ledOn) throws RemoteException {
        return move(motionIds, motionOn);
    }

    @Override
    public int setLock(boolean lock) {
        locked = lock;
        return 0;
    }

    @Override
    public int setPose(int pose) {
        this.pose = pose;
        return 0;
    }

    @Override
    public int registerCallback(RobotServoServiceCallback callback) {
        callbacks.add(callback);
        return 0;
    }

    @Override
    public void unregisterCallback(RobotServoServiceCallback callback) {
        // Matching on asBinder drops every entry with that binder, duplicates included, and the
        // copy-on-write list lets remove run during the loop.
        for (RobotServoServiceCallback registered : callbacks) {
            if (registered.asBinder() == callback.asBinder()) {
                callbacks.remove(registered);
            }
        }
    }

    @Override public IBinder asBinder() { return this; }
    @Override public int getState() { return 0; }
    @Override public int setSpeed(int speed) { return 0; }
    @Override public int setNamedValue(int id, int value, String name) { return 0; }
    @Override public int writeData(int id, int length, byte[] data) { return 0; }
    @Override public int sendFrame(ServoFrame servoFrame) { return 0; }
    @Override public int queryStatuses(ServoStatus[] array) { return 0; }
    @Override public int queryParams(ServoParam[] array) { return 0; }
    @Override public int queryMotions(ServoPose[] array) { return 0; }
    @Override public int setMotions(ServoPose[] array, int flags) { return 0; }
    @Override public int querySettings(ServoSetting[] array) { return 0; }
    @Override public void registerService(String name, IBinder binder, boolean enable) { }
    @Override public void setEnabled(boolean enable) { }
    @Override public int getMode() { return 0; }
    @Override public int readMotions(ServoPose[] array) { return 0; }
    @Override public int getVersion() { return 0; }
    @Override public int getSpeedLimit(int servoId) { return 0; }
    @Override public int setSafeMode(boolean enable) { return 0; }
    @Override public int writeMotions(ServoPose[] array) { return 0; }
    @Override public int getError() { return 0; }
    @Override public String getName(int servoId) { return null; }
    @Override public int getTemperature() { return 0; }
    @Override public int getLimit(int servoId) { return 0; }
    @Override public int getCount() { return 0; }
    @Override public int getAngle(int servoId) { return 0; }
}
