/*
 * Wraps a RobotServoManager so callers can start motions, stop or pose the servos, and tell when a
 * run has ended. The constructor gets the manager and registers a listener on it. connect returns
 * the client only when a manager was obtained. runServo and runServoBatch set the state to 1 when
 * a motion starts with result 0, and the listener sets it back to 0 on certain servo events.
 * release unregisters the listener and drops the manager, after which every command returns -1.
 */
package jp.co.welrirel.android.rb.devmotion_sp.control;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import jp.co.welrirel.android.robotservo.RobotServoListener;
import jp.co.welrirel.android.robotservo.RobotServoManager;
import jp.co.welrirel.android.robotservo.ServoEvent;

/**
 * ServoClient.<br>
 * <br>
 */
public class ServoClient {

    /** 0: stop, 1: running */
    private int state;

    /**
     * Only onServoEvent does anything; the motion-finish and speech callbacks are empty, so they
     * never change the state.
     */
    private RobotServoListener listener = new RobotServoListener() {
        @Override
        public void onFinishMotion() {
        }

        @Override
        public void onStartSpeech(int speechId) {
        }

        @Override
        public void onServoEvent(ServoEvent servoEvent) {
            // No event is no stop event.
            if (servoEvent == null) {
                return;
            }
            // Types 1, 2, 4, 5 and 6 all set the state to 0; type 3 and any other value reach
            // default and leave the state as it is.
            switch (servoEvent.type) {
            case 1:
                setState(0);
                break;
            case 2:
                setState(0);
                break;
            case 4:
                setState(0);
                break;
            case 5:
                setState(0);
                break;
            case 6:
                setState(0);
                break;
            default:
                break;
            }
        }
    };

    private RobotServoManager service;

    /** constructor */
    public ServoClient(Context context) {
        super();
        // getInstance may yield null, in which case no listener is registered and isConnected
        // reports false.
        service = RobotServoManager.getInstance(context);
        if(service != null) {
            try {
                service.registerListener2(listener);
            } catch(RemoteException e) {
                // The failure is only logged; service stays set, so connect still returns this
                // client even though no events will arrive.
                Log.e(getClass().getSimpleName(), "registerListener err");
            }
        }
    }

    /**
     * connect.<br>
     * <br>
     * @param context context
     * @return ServoClient
     */
    public static ServoClient connect(Context context) {
          ServoClient client = new ServoClient(context);
          // With no manager the new client is discarded and callers get null rather than a client
          // whose commands all return -1.
          return !client.isConnected() ? null : client;
    }

    /**
     * setState.<br>
     * <br>
     * @param state state
     */
    private void setState(int state) {
        this.state = state;
    }

    /**
     * isConnected.<br>
     * <br>
     * @return is connected
     */
    private boolean isConnected() {
        return service != null;
    }

    /**
     * モーション実行.<br>
     * <br>
     * @param motionId モーションID
     * @param motionOn motion on/off
     * @return 実行結果
     */
    public int runServo(int motionId, boolean motionOn) {
        int result;
        // -1 means no manager, either never obtained or dropped by release. Id 0 calls
        // stopAll2(true), id 1 calls setPose2(0), and any other id starts that motion.
        if (service == null) {
            result = -1;
        } else {
            if(motionId == 0) {
                result = service.stopAll2(true);
            } else if(motionId == 1) {
                result = service.setPose2(0);
            } else {
                result = service.startMotion2(motionId, motionOn, true, true);
                // Only a started motion marks the state running; the stop and pose branches leave
                // it unchanged.
                if (result == 0) {
                    setState(1);
                }
            }
        }
        return result;
    }

    /**
     * モーション連続実行.<br>
     * <br>
     * @param motions モーションID配列
     * @param motionOn motion on/off
     * @return 実行結果
     */
    public int runServoBatch(int[] motions, boolean motionOn) {
        int result;
        if (service == null) {
            result = -1;
        } else {
            // The array goes to the manager as given, with no check for null or empty.
            result = service.startContinuousMotion2(motions, motionOn, true, true);
            if(result == 0) {
                setState(1);
            }
        }
        return result;
    }

    /**
     * release.<br>
     * <br>
     */
    public void release() {
        if(service != null) {
            try {
                service.unregisterListener2(listener);
            } catch(RemoteException e) {
                Log.e(getClass().getSimpleName(), "unregisterListener err");
            }
            // Later calls to runServo, runServoBatch or stop now return -1, and a second release
            // does nothing.
            service = null;
        }
    }

    /**
     * stop.<br>
     * <br>
     * @return stop成功判定の結果
     */
    public int stop() {
        // Does not touch the state; it returns to 0 only when the listener receives one of the
        // handled events.
        return service == null ? -1 :
            service.stopAll2(true);
    }
}
