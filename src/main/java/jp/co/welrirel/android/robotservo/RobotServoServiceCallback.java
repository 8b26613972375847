/*
 * Binder plumbing for the servo service's callback interface. Stub is the receiving end: it turns
 * incoming transactions into the three callback methods. Its nested Proxy is the sending end: it
 * packs each call into a parcel for the remote binder. Both sides must agree on the descriptor
 * string and the codes: 1 is a speech start with its id, 2 a finished motion, and 3 a servo event
 * preceded by a 1/0 presence flag. RobotServoManager subclasses Stub to pass the calls on to a
 * RobotServoListener.
 */
package jp.co.welrirel.android.robotservo;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface RobotServoServiceCallback extends IInterface {
	public abstract class Stub extends Binder implements RobotServoServiceCallback {
		public Stub() {
			// Registering the descriptor lets asInterface on this same binder return this object
			// instead of wrapping it in a Proxy.
			this.attachInterface(this, "jp.co.welrirel.android.robot.IRobotServoServiceCallback");
		}

		public static RobotServoServiceCallback asInterface(IBinder binder) {
			RobotServoServiceCallback result;

			if (binder == null) {
				result = null;
			} else {
				IInterface iface = binder
						.queryLocalInterface("jp.co.welrirel.android.robot.IRobotServoServiceCallback");

				// A binder from this process yields its local object; one from another process
				// gets a Proxy that forwards calls.
				if (iface != null && (iface instanceof RobotServoServiceCallback)) {
					result = (RobotServoServiceCallback) iface;
				} else {
					result = new Proxy(binder);
				}
			}

			return result;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			boolean result;

			switch (code) {
			case 1: {
				// enforceInterface throws if the caller wrote a different descriptor token, so
				// foreign transactions don't reach the callbacks.
				data.enforceInterface("jp.co.welrirel.android.robot.IRobotServoServiceCallback");

				this.onStartSpeech2(data.readInt());

				result = true;
				break;
			}
			case 2: {
				data.enforceInterface("jp.co.welrirel.android.robot.IRobotServoServiceCallback");

				this.onFinishMotion2();

				result = true;
				break;
			}
			case 3: {
				data.enforceInterface("jp.co.welrirel.android.robot.IRobotServoServiceCallback");

				ServoEvent event;

				// The leading int says whether an event follows: 0 delivers null, and any other
				// value reads a ServoEvent from the rest of the parcel.
				if (data.readInt() != 0) {
					event = ServoEvent.CREATOR.createFromParcel(data);
				} else {
					event = null;
				}

				this.onServoEvent2(event);

				result = true;
				break;
			}
			// Answers the standard descriptor query with the same string the proxies write.
			case INTERFACE_TRANSACTION: {
				reply.writeString("jp.co.welrirel.android.robot.IRobotServoServiceCallback");
				result = true;
				break;
			}
			default: {
				result = super.onTransact(code, data, reply, flags);
				break;
			}
			}

			return result;
		}

		private static class Proxy implements RobotServoServiceCallback {
			private IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public void onFinishMotion2() throws RemoteException {
				Parcel data = Parcel.obtain();

				try {
					data.writeInterfaceToken("jp.co.welrirel.android.robot.IRobotServoServiceCallback");

					// A one-way call returns without waiting, and there is no reply parcel.
					this.remote.transact(2, data, null, IBinder.FLAG_ONEWAY);
				} finally {
					data.recycle();
				}
			}

			@Override
			public void onStartSpeech2(int speech_id) throws RemoteException {
				Parcel data = Parcel.obtain();

				try {
					data.writeInterfaceToken("jp.co.welrirel.android.robot.IRobotServoServiceCallback");
					data.writeInt(speech_id);

					this.remote.transact(1, data, null, IBinder.FLAG_ONEWAY);
				} finally {
					data.recycle();
				}
			}

			@Override
			public void onServoEvent2(ServoEvent event) throws RemoteException {
				Parcel data = Parcel.obtain();

				try {
					data.writeInterfaceToken("jp.co.welrirel.android.robot.IRobotServoServiceCallback");

					if (event != null) {
						// Must mirror case 3 in onTransact: first the flag, then the event's own
						// fields.
						data.writeInt(1);
						event.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}

					this.remote.transact(3, data, null, IBinder.FLAG_ONEWAY);
				} finally {
					data.recycle();
				}
			}

			@Override
			public IBinder asBinder() {
				return this.remote;
			}
		}

	}

	void onStartSpeech2(int speech_id) throws RemoteException;
	void onFinishMotion2() throws RemoteException;
	void onServoEvent2(ServoEvent event) throws RemoteException;
}
