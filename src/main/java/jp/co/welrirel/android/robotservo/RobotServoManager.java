package jp.co.welrirel.android.robotservo;

import android.content.Context;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import java.util.HashMap;

/**
 * Process-wide front end to the "robotservo" system service. Most calls return -1 when the binder
 * call fails.
 */
public class RobotServoManager {
	private static final String TAG = "RobotServoManager";
	private static RobotServoManager instance = null;
	private static final Object lock = new Object();

	/**
	 * Maps each registered listener to its binder callback.
	 */
	private HashMap<RobotServoListener, LegacyListener> listenerMap
			= new HashMap<RobotServoListener, LegacyListener>();
	private String lockName = "Lock";
	private final Context context;

	private final ServoManager service;

	private IBinder token = new Binder();

	private RobotServoManager(Context context, ServoManager service) {
		Log.d(TAG, "IN RobotServoManager");
		this.service = service;
		this.context = context;
		Log.d(TAG, "OUT RobotServoManager");
	}

	/**
	 * Returns the shared RobotServoManager, creating it on first use.
	 *
	 * @param context a context.
	 * @return a RobotServoManager object, or null if the service is unavailable.
	 */
	public static final RobotServoManager getInstance(Context context) {
		// The lookup runs under lock, so only one instance is built at a time. A failed lookup
		// leaves instance null, and the next call tries again.
		synchronized (lock) {
			if (instance != null) {
				return instance;
			} else {
				RobotServoManager tempInstance = null;
				ServoManager service = null;
				IBinder b = ServiceManager.getService("robotservo");
				if (b != null) {
					service = ServoManager.Stub.asInterface(b);
					if (service != null) {
						tempInstance = new RobotServoManager(context, service);
						boolean bRet = tempInstance.initialize2();
						if (!bRet) {
							Log.e(TAG, "RobotServoManager():initialize() error!!");
							tempInstance = null;
						}
					} else {
						Log.e(TAG, "RobotServoManager():service is null error!!");
					}
				} else {
					Log.e(TAG, "RobotServoManager():ServiceManager.getService() error!!");
				}
				// On any failure this stores null, so callers must check the returned value.
				instance = tempInstance;

				return instance;
			}
		}
	}

	/**
	 * Initializes RobotServoManager object.
	 *
	 * @return If success is true, If failure is false.
	 */
	private boolean initialize2() {
		// Always succeeds, so getInstance returns null only when the service lookup fails.
		return true;
	}

	/**
	 * Sets the servo pose.
	 *
	 * @param position the pose to set.
	 * @return the service's result, or -1 on a remote error.
	 */
	public int setPose2(int position) {
		Log.d(TAG, "IN setPose");

		int ret;
		try {
			ret = this.service.setPose(position);
		} catch (RemoteException e) {
			Log.e(TAG, "start():setPose() Error[" + e.getMessage() + "]");
			ret = -1;
		}

		Log.d(TAG, "OUT setPose");
		return ret;
	}

	/**
	 * Starts servo motion.
	 *
	 * @param motion_id motion ID.
	 * @return the service's result, or -1 on a remote error.
	 */
	public int startMotion2(int motion_id, boolean motionOn, boolean soundOn, boolean ledOn) {
		Log.d(TAG, "IN startMotion motion_id=" + motion_id
				+ " motionOn=" + motionOn
				+ " soundOn=" + soundOn
				+ " ledOn=" + ledOn);

		int ret;
		try {
			ret = this.service.moveServo(motion_id, motionOn, soundOn, ledOn);
		} catch (RemoteException e) {
			Log.e(TAG, "start():startMotion() Error["+e.getMessage()+"]");
			ret = -1;
		}
		Log.d(TAG, "OUT startMotion");
		return ret;
	}

	/**
	 * Registers RobotServoListener.
	 *
	 * @param listener a RobotServoListener object.
	 * @return the service's result, or -1 if the listener is null.
	 * @throws RemoteException
	 */
	public int registerListener2(RobotServoListener listener) throws RemoteException {
		Log.d(TAG, "registerListener() start");
		int ret = -1;
		// Register and unregister are serialized, so the map and the service's callback list
		// change together.
		synchronized (lockName) {
			if (listener == null) {
				Log.e(TAG, "registerListener failed");
			} else {
				LegacyListener listenerEx;
				synchronized (listenerMap) {
					// A listener that is already registered reuses its wrapper, so the service
					// gets the same binder again instead of a second callback.
					listenerEx = listenerMap.get(listener);
					if (listenerEx == null) {
						listenerEx = new LegacyListener(listener);
						listenerMap.put(listener, listenerEx);
					}
				}
				// A RemoteException propagates to the caller, and the map entry added above stays
				// in place.
				ret = this.service.registerCallback(listenerEx);
			}
		}
		Log.d(TAG, "registerListener() end ret=" + ret);
		return ret;
	}

	/**
	 * Stops all servo motions.
	 *
	 * @param safety safety flag passed to the service.
	 * @return the service's result, or -1 on a remote error.
	 */
	public int stopAll2(boolean safety) {
		Log.d(TAG, "IN stopAll safety=" + safety);

		int ret;
		try {
			ret = this.service.setLock(safety);
		} catch (RemoteException e) {
			Log.e(TAG, "start():stopAll() Error["+e.getMessage()+"]");
			ret = -1;
		}

		Log.d(TAG, "OUT stopAll");
		return ret;
	}

	// At most 64 motions are accepted.
	public int startContinuousMotion2(int[] motionIds, boolean motionOn, boolean soundOn, boolean ledOn) {
		Log.d(TAG, "IN startContinuousMotion");
		int ret;
		// This check runs before any binder call, so 65 ids throw IllegalArgumentException without
		// reaching the service. A null array throws NullPointerException here.
		if (motionIds.length > 64) {
			throw new IllegalArgumentException("too much motion");
		}

		try {
			ret = this.service.moveServos(motionIds, motionOn, soundOn, ledOn);
		} catch (RemoteException e) {
			Log.e(TAG, "start():startContinuousMotion() Error["+e.getMessage()+"]");
			ret = -1;
		}

		Log.d(TAG, "OUT startContinuousMotion");
		return ret;
	}

	/**
	 * Unregisters RobotServoListener.
	 *
	 * @param listener a RobotServoListener object.
	 * @throws RemoteException
	 */
	public void unregisterListener2(RobotServoListener listener) throws RemoteException {
		Log.d(TAG, "unregisterListener() start");
		synchronized (lockName) {
			if (listener == null) {
				Log.w(TAG, "unregisterListener failed because listener is null.");
			} else {
				synchronized (listenerMap) {
					// Only a listener found in the map is unregistered with the service; an
					// unknown listener is ignored. The entry is removed before the remote call.
					LegacyListener listenerEx = listenerMap.get(listener);
					if (listenerEx != null) {
						listenerMap.remove(listener);
						this.service.unregisterCallback(listenerEx);
					}
				}
			}
		}
		Log.d(TAG, "unregisterListener() end");
	}
	/**
	 * RobotServoListener proxy object.
	 */
	private class LegacyListener extends RobotServoServiceCallback.Stub {
		RobotServoListener listener;
		public LegacyListener(RobotServoListener listener){
			this.listener = listener;
		}

		/**
		 * Called when a servo motion finishes.
		 */
		@Override
		public void onFinishMotion2() {
			Log.d(TAG, "LegacyListener onFinishMotion() time: "
					+ System.currentTimeMillis() + " ms");
			this.listener.onFinishMotion();
		}

		/**
		 * Receives the start of a speech.
		 *
		 * @param speech_id speech ID.
		 */
		@Override
		public void onStartSpeech2(int speech_id) {
			Log.d(TAG, "LegacyListener onStartSpeech() id="
					+ speech_id + " time: " + System.currentTimeMillis()
					+ " ms");
			this.listener.onStartSpeech(speech_id);
		}

		/**
		 * Receives a servo event.
		 *
		 * @param event servo event.
		 */
		@Override
		public void onServoEvent2(ServoEvent event) {
			// The service may send no event; the listener still hears of it.
			if (event != null) {
				Log.d(TAG, "LegacyListener onServoEvent() event=" + event.type + ", pose=" + event.pose 
						+ ". error=" + event.error + " time: " + System.currentTimeMillis() + " ms");
			}
			this.listener.onServoEvent(event);
		}
	}
}
