/*
 * Defines a Binder remote interface for a robot servo service, plus the two halves that carry its
 * calls between processes. A client gets an implementation through Stub.asInterface, which returns
 * a Proxy when the binder lives in another process. Each Proxy method writes the interface token
 * and its arguments into a Parcel, sends them under a fixed transaction number, then reads back an
 * exception header and the result. On the service side, Stub.onTransact checks the token, reads
 * the arguments in the same order, calls the method a subclass supplies and writes the reply. The
 * transaction numbers and field orders are shared by both halves, so they must change together.
 */
package jp.co.welrirel.android.robotservo;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Every method declares RemoteException because a call made through a Proxy crosses processes and
 * can fail in the Binder transport. Some exceptions the service reports are also rethrown on the
 * caller's side by readException.
 */
public interface ServoManager extends IInterface
{
    int getState() throws RemoteException;
    int setSpeed(final int speed) throws RemoteException;
    public int setNamedValue(final int id, int value, final String name) throws RemoteException;
    /**
     * length travels as its own int, separate from the size prefix that writeByteArray puts on
     * data. Neither half shown compares the two; both are passed through unchanged.
     */
    public int writeData(final int id, int length, byte[] data) throws RemoteException;
    int moveServo(final int motionId, boolean motionOn, boolean soundOn, final boolean ledOn) throws RemoteException;
    int registerCallback(final RobotServoServiceCallback iRobotServoServiceCallback) throws RemoteException;
    /**
     * The frame goes to the service, and whatever the service leaves in it is copied back into the
     * same object. A null frame is allowed, and nothing comes back into it.
     */
    int sendFrame(final ServoFrame servoFrame) throws RemoteException;
    int moveServos(final int[] motionIds, boolean motionOn, boolean soundOn, final boolean ledOn) throws RemoteException;
    /**
     * The array is in-out. The service works on rebuilt copies of the elements, and when the call
     * returns the caller's slots are refilled from the reply, so the array length must stay the
     * same.
     */
    int queryStatuses(final ServoStatus[] array) throws RemoteException;
    int queryParams(final ServoParam[] array) throws RemoteException;
    int queryMotions(final ServoPose[] array) throws RemoteException;
    /**
     * Unlike the query calls, this array only travels to the service. The reply carries just the
     * result int, so the caller's poses are left as they were.
     */
    int setMotions(final ServoPose[] array, final int flags) throws RemoteException;
    int querySettings(final ServoSetting[] array) throws RemoteException;
    /**
     * The binder is passed as a live reference, so the service can transact on it later. The reply
     * carries no value, only the exception header.
     */
    void registerService(String name, IBinder binder, boolean enable) throws RemoteException;
    void setEnabled(boolean enable) throws RemoteException;
    int getMode() throws RemoteException;
    int setPose(final int pose) throws RemoteException;
    int setLock(boolean lock) throws RemoteException;
    /**
     * In-out like the query calls: the poses the service returns overwrite the caller's array
     * slots.
     */
    int readMotions(ServoPose[] array) throws RemoteException;
    void unregisterCallback(final RobotServoServiceCallback iRobotServoServiceCallback) throws RemoteException;
    int getVersion() throws RemoteException;
    int getSpeedLimit(final int servoId) throws RemoteException;
    int setSafeMode(boolean enable) throws RemoteException;
    /**
     * Also in-out. The array is sent to the service and the service's version of each pose is
     * copied back after the result.
     */
    int writeMotions(ServoPose[] array) throws RemoteException;
    int getError() throws RemoteException;
    /**
     * Can return null when the service writes a null string, because readString gives null back
     * for it.
     */
    String getName(final int servoId) throws RemoteException;
    int getTemperature() throws RemoteException;
    int getLimit(final int servoId) throws RemoteException;
    int getCount() throws RemoteException;
    int getAngle(final int servoId) throws RemoteException;
    
    /**
     * Base class for the service side: a subclass implements the ServoManager methods and this
     * class turns incoming transactions into calls on them. The descriptor string here must match
     * the one the Proxy writes and the one asInterface looks up.
     */
    public abstract static class Stub extends Binder implements ServoManager
    {
        /**
         * Returns null for a null binder. If queryLocalInterface finds an object under the
         * descriptor that also implements ServoManager, that object is returned and calls skip
         * Parcels entirely. Otherwise the binder is wrapped in a Proxy that marshals every call.
         */
        public static ServoManager asInterface(final IBinder binder) {
            ServoManager servoManager;
            if (binder == null) {
                servoManager = null;
            }
            else {
                final IInterface queryLocalInterface = binder.queryLocalInterface("jp.co.welrirel.android.robot.IRobotServoManager");
                // The instanceof test also fails for null, so only a real ServoManager is cast;
                // any other local object under this descriptor falls through to the Proxy branch.
                if (queryLocalInterface != null && queryLocalInterface instanceof ServoManager) {
                    servoManager = (ServoManager)queryLocalInterface;
                }
                else {
                    // A new Proxy is made on every call that reaches here. Two calls with the same
                    // binder therefore give distinct objects that share one remote.
                    servoManager = new ServoManager.Stub.Proxy(binder);
                }
            }
            return servoManager;
        }
        
        /**
         * Dispatches one incoming transaction by its code. It returns true for every code handled
         * here, and for any other code whatever Binder's own onTransact returns. In each numbered
         * case the reads from data must follow the same order as the writes in the matching Proxy
         * method. The reply begins with writeNoException before any result, because the Proxy
         * calls readException before reading anything else.
         */
        @Override
        public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
            // Stays true unless the default branch replaces it with Binder's answer.
            boolean result = true;
            switch (code) {
                // Any code other than INTERFACE_TRANSACTION and 1 to 30 goes to Binder's handler,
                // which serves its own system codes and reports false for unknown ones.
                default: {
                    result = super.onTransact(code, data, reply, flags);
                    break;
                }
                // interface descriptor query
                case INTERFACE_TRANSACTION: {
                    // There is no enforceInterface here, since this query carries no token. The
                    // reply is the descriptor string alone, without an exception header.
                    reply.writeString("jp.co.welrirel.android.robot.IRobotServoManager");
                    break;
                }
                case 30: {
                    // enforceInterface reads the token the Proxy wrote first and throws
                    // SecurityException if it names another interface. A caller of the wrong
                    // interface therefore never reaches setSafeMode.
                    data.enforceInterface("jp.co.welrirel.android.robot.IRobotServoManager");
                    // Any nonzero int counts as true, although the Proxy only ever sends 1 or 0.
                    final int safeMode = this.setSafeMode(data.readInt() != 0);
                    reply.writeNoException();
                    reply.writeInt(safeMode);
                    break;
                }
                case 29: {
                    data.enforceInterface("jp.co.welrirel.android.robot.IRobotServoManager");
                    // createTypedArray reads the length prefix and builds one element per slot
                    // with CREATOR. It yields null slots where the Proxy wrote a 0 marker, and a
                    // null array where the Proxy wrote a null array.
                    final ServoStatus[] typedArray = data.<ServoStatus>createTypedArray(ServoStatus.CREATOR);
                    // The service may change these element objects, and those changes are what the
                    // reply sends back.
                    final int queryStatuses = this.queryStatuses(typedArray);
                    reply.writeNoException();
                    // The result must be written before the array, because the Proxy reads the int
                    // before calling readTypedArray.
                    reply.writeInt(queryStatuses);
                    // PARCELABLE_WRITE_RETURN_VALUE marks these parcelables as return values. The
                    // Proxy writes the same arrays with flag 0 on the way in.
                    reply.writeTypedArray(typedArray, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    break;
                }
                case 28: {
                    data.enforceInterface("jp.co.welrirel.android.robot.IRobotServoManager");
                    // Same in-out pattern as queryStatuses: rebuild, call, then reply with the
                    // result followed by the possibly changed elements.
                    final ServoParam[] typedArray2 = data.<ServoParam>createTypedArray(ServoParam.CREATOR);
                    final int queryParams = this.queryParams(typedArray2);
                    reply.writeNoException();
                    reply.writeInt(queryParams);
                    reply.writeTypedArray(typedArray2, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    break;
                }
                case 27: {
                    data.enforceInterface("jp.co.welrirel.android.robot.IRobotServoManager");
                    // Takes no arguments, so only the token is read before the call.
                    final int count = this.getCount();
                    reply.writeNoException();
                    reply.writeInt(count);
                    break;
                }
                case 26: {
                    data.enforceInterface("jp.co.welrirel.android.robot.IRobotServoManager");
                    // Same in-out pattern, here for ServoSetting elements under code 26.
                    final ServoSetting[] typedArray3 = data.<ServoSetting>createTypedArray(ServoSetting.CREATOR);
                    final int querySettings = this.querySettings(typedArray3);
                    reply.writeNoException();
                    reply.writeInt(querySettings);
                    reply.writeTypedArray(typedArray3, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    break;
                }
                case 25: {
                    data.enforceInterface("jp.co.welrirel.android.robot.IRobotServoManager");
                    // Java evaluates arguments left to right, so the string, binder and flag are
                    // read in the order the Proxy's registerService wrote them. Reordering these
                    // reads would misalign the Parcel.
                    this.registerService(data.readString(), data.readStrongBinder(), data.readInt() != 0);
                    reply.writeNoException();
                    // Because the method is void, the reply holds only the exception header.
                    break;
                }
                case 24: {
                    data.enforceInterface("jp.co.welrirel.android.robot.IRobotServoManager");
                    final int temperature = this.getTemperature();
                    reply.writeNoException();
                    reply.writeInt(temperature);
                    break;
                }
                case 23: {
                    data.enforceInterface("jp.co.welrirel.android.robot.IRobotServoManager");
                    // The single int read is the servo id. The angle for it goes back as the only
                    // value after the header.
                    final int angle = this.getAngle(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(angle);
                    break;
                }
                case 22: {
                    data.enforceInterface("jp.co.welrirel.android.robot.IRobotServoManager");
                    // The lock flag arrives as 1 or 0, and the service's int result is returned.
                    final int lock = this.setLock(data.readInt() != 0);
                    reply.writeNoException();
                    reply.writeInt(lock);
                    break;
                }
                case 21: {
                    data.enforceInterface("jp.co.welrirel.android.robot.IRobotServoManager");
                    // Mirrors getAngle: one servo id in, one int out, under code 21.
                    final int limit = this.getLimit(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(limit);
                    break;
                }
                case 20: {
                    data.enforceInterface("jp.co.welrirel.android.robot.IRobotServoManager");
                    // The received binder is turned back into a RobotServoServiceCallback through
                    // that type's Stub.asInterface before the service sees it.
                    this.unregisterCallback(RobotServoServiceCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    break;
                }
                case 19: {
                    data.enforceInterface("jp.co.welrirel.android.robot.IRobotServoManager");
                    // Same conversion as the unregister case, but here the service's int result is
                    // written after the header.
                    final int registerCallback = this.registerCallback(RobotServoServiceCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(registerCallback);
                    break;
                }
                case 18: {
                    data.enforceInterface("jp.co.welrirel.android.robot.IRobotServoManager");
                    // A void setter: only the header goes back, yet the Proxy still waits for it.
                    this.setEnabled(data.readInt() != 0);
                    reply.writeNoException();
                    break;
                }
                case 17: {
                    data.enforceInterface("jp.co.welrirel.android.robot.IRobotServoManager");
                    // Whatever string the service returns, including null, is written after the
                    // header and read back by readString in the Proxy.
                    final String name = this.getName(data.readInt());
                    reply.writeNoException();
                    reply.writeString(name);
                    break;
                }
                case 16: {
                    data.enforceInterface("jp.co.welrirel.android.robot.IRobotServoManager");
                    // Poses sent by writeMotions are rebuilt here. After the result, the reply
                    // returns them so the caller sees any changes the service made.
                    final ServoPose[] typedArray4 = data.<ServoPose>createTypedArray(ServoPose.CREATOR);
                    final int writeMotions = this.writeMotions(typedArray4);
                    reply.writeNoException();
                    reply.writeInt(writeMotions);
                    reply.writeTypedArray(typedArray4, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    break;
                }
                case 15: {
                    data.enforceInterface("jp.co.welrirel.android.robot.IRobotServoManager");
                    final ServoPose[] typedArray5 = data.<ServoPose>createTypedArray(ServoPose.CREATOR);
                    // readMotions follows the same in-out layout under code 15.
                    final int readMotions = this.readMotions(typedArray5);
                    reply.writeNoException();
                    reply.writeInt(readMotions);
                    reply.writeTypedArray(typedArray5, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    break;
                }
                case 14: {
                    data.enforceInterface("jp.co.welrirel.android.robot.IRobotServoManager");
                    // One servo id in, one int out.
                    final int speedLimit = this.getSpeedLimit(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(speedLimit);
                    break;
                }
                case 13: {
                    data.enforceInterface("jp.co.welrirel.android.robot.IRobotServoManager");
                    // Left-to-right evaluation reads the array before the flags int, matching the
                    // write order in the Proxy's setMotions. This case writes no array back.
                    final int motions = this.setMotions(data.<ServoPose>createTypedArray(ServoPose.CREATOR), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(motions);
                    break;
                }
                case 12: {
                    data.enforceInterface("jp.co.welrirel.android.robot.IRobotServoManager");
                    final ServoPose[] typedArray6 = data.<ServoPose>createTypedArray(ServoPose.CREATOR);
                    // queryMotions uses code 12 and returns its poses after the result, like the
                    // other query cases.
                    final int queryMotions = this.queryMotions(typedArray6);
                    reply.writeNoException();
                    reply.writeInt(queryMotions);
                    reply.writeTypedArray(typedArray6, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    break;
                }
                case 11: {
                    data.enforceInterface("jp.co.welrirel.android.robot.IRobotServoManager");
                    // getError, getVersion and getMode all take no arguments and return one int.
                    final int error = this.getError();
                    reply.writeNoException();
                    reply.writeInt(error);
                    break;
                }
                case 10: {
                    data.enforceInterface("jp.co.welrirel.android.robot.IRobotServoManager");
                    final int version = this.getVersion();
                    reply.writeNoException();
                    reply.writeInt(version);
                    break;
                }
                case 9: {
                    data.enforceInterface("jp.co.welrirel.android.robot.IRobotServoManager");
                    final int mode = this.getMode();
                    reply.writeNoException();
                    reply.writeInt(mode);
                    break;
                }
                case 8: {
                    data.enforceInterface("jp.co.welrirel.android.robot.IRobotServoManager");
                    // The pose number is the only argument, and the service's int result is
                    // returned.
                    final int pose = this.setPose(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(pose);
                    break;
                }
                case 7: {
                    data.enforceInterface("jp.co.welrirel.android.robot.IRobotServoManager");
                    // A leading 1 means a frame follows and is built with CREATOR. A 0 means the
                    // caller passed null, and no frame bytes follow.
                    final ServoFrame frame = (data.readInt() != 0) ? ServoFrame.CREATOR.createFromParcel(data) : null;
                    final int sendFrame = this.sendFrame(frame);
                    reply.writeNoException();
                    reply.writeInt(sendFrame);
                    // The reply repeats that marker after the result: 1 followed by the frame, or
                    // 0 with no frame. The Proxy uses it to decide whether to read the frame back.
                    if (frame != null) {
                        reply.writeInt(1);
                        frame.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                        break;
                    }
                    reply.writeInt(0);
                    break;
                }
                case 6: {
                    data.enforceInterface("jp.co.welrirel.android.robot.IRobotServoManager");
                    // Reads id, then length, then the byte array, in the Proxy's write order.
                    // createByteArray yields null when the Proxy wrote a null array.
                    final int writeData = this.writeData(data.readInt(), data.readInt(), data.createByteArray());
                    reply.writeNoException();
                    reply.writeInt(writeData);
                    break;
                }
                case 5: {
                    data.enforceInterface("jp.co.welrirel.android.robot.IRobotServoManager");
                    // Reads id, value and then name, matching the write order in the Proxy's
                    // setNamedValue.
                    final int namedValue = this.setNamedValue(data.readInt(), data.readInt(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(namedValue);
                    break;
                }
                case 4: {
                    data.enforceInterface("jp.co.welrirel.android.robot.IRobotServoManager");
                    // Code 4 carries no arguments, and the state int is the whole result.
                    final int state = this.getState();
                    reply.writeNoException();
                    reply.writeInt(state);
                    break;
                }
                case 3: {
                    data.enforceInterface("jp.co.welrirel.android.robot.IRobotServoManager");
                    // The int array is read first, then the three flags in the order motionOn,
                    // soundOn, ledOn.
                    final int servos = this.moveServos(data.createIntArray(), data.readInt() != 0, data.readInt() != 0, data.readInt() != 0);
                    reply.writeNoException();
                    reply.writeInt(servos);
                    break;
                }
                case 2: {
                    data.enforceInterface("jp.co.welrirel.android.robot.IRobotServoManager");
                    // Example: moveServo(5, true, false, true) arrives as the ints 5, 1, 0, 1
                    // after the token, and is decoded back into those four arguments here.
                    final int servo = this.moveServo(data.readInt(), data.readInt() != 0, data.readInt() != 0, data.readInt() != 0);
                    reply.writeNoException();
                    reply.writeInt(servo);
                    break;
                }
                case 1: {
                    data.enforceInterface("jp.co.welrirel.android.robot.IRobotServoManager");
                    // Code 1 carries a single int speed in each direction.
                    final int speed = this.setSpeed(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(speed);
                    break;
                }
            }
            return result;
        }
        
        /**
         * Client-side implementation used when the service lives behind a remote binder, and holds
         * nothing but that binder. Every method obtains a request and a reply Parcel, writes the
         * token and arguments, transacts synchronously, reads the exception header and result, and
         * recycles both Parcels in finally.
         */
        private static class Proxy implements ServoManager
        {
            /**
             * Set once in the constructor; every transaction is sent to this binder.
             */
            private IBinder remote;
            
            Proxy(final IBinder remote) {
                this.remote = remote;
            }
            
            @Override
            public IBinder asBinder() {
                // Returning the remote binder lets this proxy be written into another Parcel as
                // the same Binder reference.
                return this.remote;
            }
            
            @Override
            public int getState() throws RemoteException {
                // obtain carries the request and obtain2 the reply. Both come from Parcel's pool,
                // and the finally block returns them even when transact or readException throws.
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                int int1;
                try {
                    // The token is written first because the Stub's enforceInterface reads it
                    // before any argument.
                    obtain.writeInterfaceToken("jp.co.welrirel.android.robot.IRobotServoManager");
                    // Flags 0 makes the call blocking: transact returns only after the service has
                    // filled obtain2 or the transport has failed.
                    this.remote.transact(4, obtain, obtain2, 0);
                    // readException consumes the header written by writeNoException, or rethrows
                    // the exception the service reported, so the result is only read after a clean
                    // header.
                    obtain2.readException();
                    int1 = obtain2.readInt();
                }
                finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
                return int1;
            }
            
            @Override
            public int setSpeed(final int speed) throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                int int1;
                try {
                    obtain.writeInterfaceToken("jp.co.welrirel.android.robot.IRobotServoManager");
                    // The speed is the only argument, and code 1 matches the setSpeed case in
                    // onTransact.
                    obtain.writeInt(speed);
                    this.remote.transact(1, obtain, obtain2, 0);
                    obtain2.readException();
                    int1 = obtain2.readInt();
                }
                finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
                return int1;
            }
            
            @Override
            public int setNamedValue(final int id, final int value, final String name) throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                int int1;
                try {
                    obtain.writeInterfaceToken("jp.co.welrirel.android.robot.IRobotServoManager");
                    // id, value and name are written in the order the Stub reads them. A null name
                    // is allowed, since writeString encodes null and readString restores it.
                    obtain.writeInt(id);
                    obtain.writeInt(value);
                    obtain.writeString(name);
                    this.remote.transact(5, obtain, obtain2, 0);
                    obtain2.readException();
                    int1 = obtain2.readInt();
                }
                finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
                return int1;
            }
            
            @Override
            public int writeData(final int id, final int length, final byte[] data) throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                int int1;
                try {
                    obtain.writeInterfaceToken("jp.co.welrirel.android.robot.IRobotServoManager");
                    obtain.writeInt(id);
                    // length is sent as given, before the array; writeByteArray then adds the
                    // array's own size, or a null marker.
                    obtain.writeInt(length);
                    obtain.writeByteArray(data);
                    this.remote.transact(6, obtain, obtain2, 0);
                    obtain2.readException();
                    int1 = obtain2.readInt();
                }
                finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
                return int1;
            }
            
            @Override
            public int moveServo(final int motionId, final boolean motionOn, final boolean soundOn, final boolean ledOn) throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                int int1;
                try {
                    obtain.writeInterfaceToken("jp.co.welrirel.android.robot.IRobotServoManager");
                    // The motion id goes ahead of the three flags, as the moveServo case in
                    // onTransact expects.
                    obtain.writeInt(motionId);
                    // The three booleans are sent as 1 or 0, in the order the Stub reads them:
                    // motionOn, soundOn, ledOn.
                    obtain.writeInt(motionOn ? 1 : 0);
                    obtain.writeInt(soundOn ? 1 : 0);
                    obtain.writeInt(ledOn ? 1 : 0);
                    this.remote.transact(2, obtain, obtain2, 0);
                    obtain2.readException();
                    int1 = obtain2.readInt();
                }
                finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
                return int1;
            }
            
            @Override
            public int registerCallback(final RobotServoServiceCallback robotServoServiceCallback) throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                int int1;
                try {
                    obtain.writeInterfaceToken("jp.co.welrirel.android.robot.IRobotServoManager");
                    IBinder binder;
                    // A null callback is sent as a null binder instead of failing on asBinder.
                    if (robotServoServiceCallback != null) {
                        binder = robotServoServiceCallback.asBinder();
                    }
                    else {
                        binder = null;
                    }
                    // writeStrongBinder passes a reference to the callback's binder, not a copy,
                    // so the service can call back into this process through it.
                    obtain.writeStrongBinder(binder);
                    this.remote.transact(19, obtain, obtain2, 0);
                    obtain2.readException();
                    int1 = obtain2.readInt();
                }
                finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
                return int1;
            }
            
            @Override
            public int sendFrame(final ServoFrame servoFrame) throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                int int1;
                try {
                    obtain.writeInterfaceToken("jp.co.welrirel.android.robot.IRobotServoManager");
                    // A 1 or 0 marker tells the Stub whether a frame follows. Flag 0 marks the
                    // frame as an argument rather than a return value.
                    if (servoFrame != null) {
                        obtain.writeInt(1);
                        servoFrame.writeToParcel(obtain, 0);
                    }
                    else {
                        obtain.writeInt(0);
                    }
                    this.remote.transact(7, obtain, obtain2, 0);
                    obtain2.readException();
                    int1 = obtain2.readInt();
                    // the service sends the frame back, copy it into the caller's object
                    if (obtain2.readInt() != 0) {
                        // With the Stub shown, a nonzero marker only comes back when a frame was
                        // sent, so servoFrame is not null here. readFromParcel is called on the
                        // caller's own object, so the caller sees the result without a new
                        // reference.
                        servoFrame.readFromParcel(obtain2);
                    }
                }
                finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
                return int1;
            }
            
            @Override
            public int moveServos(final int[] motionIds, final boolean motionOn, final boolean soundOn, final boolean ledOn) throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                int int1;
                try {
                    obtain.writeInterfaceToken("jp.co.welrirel.android.robot.IRobotServoManager");
                    // writeIntArray writes the length and then each id. Example: motionIds {3, 7}
                    // with true, false, true goes out as 2, 3, 7, 1, 0, 1 after the token.
                    obtain.writeIntArray(motionIds);
                    obtain.writeInt(motionOn ? 1 : 0);
                    obtain.writeInt(soundOn ? 1 : 0);
                    obtain.writeInt(ledOn ? 1 : 0);
                    this.remote.transact(3, obtain, obtain2, 0);
                    obtain2.readException();
                    int1 = obtain2.readInt();
                }
                finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
                return int1;
            }
            
            @Override
            public int queryStatuses(final ServoStatus[] array) throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                int int1;
                try {
                    obtain.writeInterfaceToken("jp.co.welrirel.android.robot.IRobotServoManager");
                    // writeTypedArray writes the array length, then for each slot a 0 for null or
                    // a 1 followed by the element's fields. A null array is written as a length of
                    // -1.
                    obtain.writeTypedArray(array, 0);
                    this.remote.transact(29, obtain, obtain2, 0);
                    obtain2.readException();
                    int1 = obtain2.readInt();
                    // readTypedArray refills the caller's array slot by slot with new objects from
                    // CREATOR, and throws if the reply's length differs from array.length. With a
                    // three-element array, the Stub sends back 3 and three elements, which land in
                    // slots 0 to 2.
                    obtain2.readTypedArray(array, ServoStatus.CREATOR);
                }
                finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
                return int1;
            }
            
            @Override
            public int queryParams(final ServoParam[] array) throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                int int1;
                try {
                    obtain.writeInterfaceToken("jp.co.welrirel.android.robot.IRobotServoManager");
                    obtain.writeTypedArray(array, 0);
                    this.remote.transact(28, obtain, obtain2, 0);
                    obtain2.readException();
                    int1 = obtain2.readInt();
                    // Same refill as in queryStatuses, here with ServoParam.CREATOR under code 28.
                    obtain2.readTypedArray(array, ServoParam.CREATOR);
                }
                finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
                return int1;
            }
            
            @Override
            public int queryMotions(final ServoPose[] array) throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                int int1;
                try {
                    obtain.writeInterfaceToken("jp.co.welrirel.android.robot.IRobotServoManager");
                    obtain.writeTypedArray(array, 0);
                    this.remote.transact(12, obtain, obtain2, 0);
                    obtain2.readException();
                    int1 = obtain2.readInt();
                    // The poses come back from code 12 and replace the caller's array slots.
                    obtain2.readTypedArray(array, ServoPose.CREATOR);
                }
                finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
                return int1;
            }
            
            @Override
            public int setMotions(final ServoPose[] array, final int flags) throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                int int1;
                try {
                    obtain.writeInterfaceToken("jp.co.welrirel.android.robot.IRobotServoManager");
                    // The array is written before the flags int, the order case 13 reads them in.
                    // The reply holds only the result, so nothing is read back into array.
                    obtain.writeTypedArray(array, 0);
                    obtain.writeInt(flags);
                    this.remote.transact(13, obtain, obtain2, 0);
                    obtain2.readException();
                    int1 = obtain2.readInt();
                }
                finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
                return int1;
            }
            
            @Override
            public int querySettings(final ServoSetting[] array) throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                int int1;
                try {
                    obtain.writeInterfaceToken("jp.co.welrirel.android.robot.IRobotServoManager");
                    obtain.writeTypedArray(array, 0);
                    this.remote.transact(26, obtain, obtain2, 0);
                    obtain2.readException();
                    int1 = obtain2.readInt();
                    // ServoSetting elements come back from code 26 and replace the caller's slots.
                    obtain2.readTypedArray(array, ServoSetting.CREATOR);
                }
                finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
                return int1;
            }
            
            @Override
            public void registerService(final String name, final IBinder binder, final boolean enable) throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("jp.co.welrirel.android.robot.IRobotServoManager");
                    // name, binder and enable are written in the order case 25 reads them, and the
                    // method waits for the header even though no value is returned.
                    obtain.writeString(name);
                    obtain.writeStrongBinder(binder);
                    obtain.writeInt(enable ? 1 : 0);
                    this.remote.transact(25, obtain, obtain2, 0);
                    obtain2.readException();
                }
                finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
            
            @Override
            public void setEnabled(final boolean enable) throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("jp.co.welrirel.android.robot.IRobotServoManager");
                    // For this void call, nothing is read after readException, but the call still
                    // blocks until the service has run setEnabled.
                    obtain.writeInt(enable ? 1 : 0);
                    this.remote.transact(18, obtain, obtain2, 0);
                    obtain2.readException();
                }
                finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
            
            @Override
            public int getMode() throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                int int1;
                try {
                    obtain.writeInterfaceToken("jp.co.welrirel.android.robot.IRobotServoManager");
                    this.remote.transact(9, obtain, obtain2, 0);
                    obtain2.readException();
                    int1 = obtain2.readInt();
                }
                finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
                return int1;
            }
            
            @Override
            public int setPose(final int pose) throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                int int1;
                try {
                    obtain.writeInterfaceToken("jp.co.welrirel.android.robot.IRobotServoManager");
                    // The pose int goes out under code 8, and the service's int result comes back.
                    obtain.writeInt(pose);
                    this.remote.transact(8, obtain, obtain2, 0);
                    obtain2.readException();
                    int1 = obtain2.readInt();
                }
                finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
                return int1;
            }
            
            @Override
            public int setLock(final boolean lock) throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                int int1;
                try {
                    obtain.writeInterfaceToken("jp.co.welrirel.android.robot.IRobotServoManager");
                    // true is sent as 1 and false as 0. The Stub treats any nonzero value as true.
                    obtain.writeInt(lock ? 1 : 0);
                    this.remote.transact(22, obtain, obtain2, 0);
                    obtain2.readException();
                    int1 = obtain2.readInt();
                }
                finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
                return int1;
            }
            
            @Override
            public int readMotions(final ServoPose[] array) throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                int int1;
                try {
                    obtain.writeInterfaceToken("jp.co.welrirel.android.robot.IRobotServoManager");
                    obtain.writeTypedArray(array, 0);
                    this.remote.transact(15, obtain, obtain2, 0);
                    obtain2.readException();
                    int1 = obtain2.readInt();
                    // Poses come back from code 15 into the caller's array, with the same length
                    // rule as the query calls.
                    obtain2.readTypedArray(array, ServoPose.CREATOR);
                }
                finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
                return int1;
            }
            
            @Override
            public void unregisterCallback(final RobotServoServiceCallback robotServoServiceCallback) throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("jp.co.welrirel.android.robot.IRobotServoManager");
                    IBinder binder;
                    // A null callback is sent as a null binder, as in registerCallback, so the
                    // Stub's asInterface receives null.
                    if (robotServoServiceCallback != null) {
                        binder = robotServoServiceCallback.asBinder();
                    }
                    else {
                        binder = null;
                    }
                    obtain.writeStrongBinder(binder);
                    this.remote.transact(20, obtain, obtain2, 0);
                    obtain2.readException();
                }
                finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
            
            @Override
            public int getVersion() throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                int int1;
                try {
                    obtain.writeInterfaceToken("jp.co.welrirel.android.robot.IRobotServoManager");
                    // No arguments, so the request holds only the token.
                    this.remote.transact(10, obtain, obtain2, 0);
                    obtain2.readException();
                    int1 = obtain2.readInt();
                }
                finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
                return int1;
            }
            
            @Override
            public int getSpeedLimit(final int servoId) throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                int int1;
                try {
                    obtain.writeInterfaceToken("jp.co.welrirel.android.robot.IRobotServoManager");
                    // The servo id is the only argument sent under code 14.
                    obtain.writeInt(servoId);
                    this.remote.transact(14, obtain, obtain2, 0);
                    obtain2.readException();
                    int1 = obtain2.readInt();
                }
                finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
                return int1;
            }
            
            @Override
            public int setSafeMode(final boolean enable) throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                int int1;
                try {
                    obtain.writeInterfaceToken("jp.co.welrirel.android.robot.IRobotServoManager");
                    // The flag is encoded as 1 or 0 under code 30, the highest code the Stub
                    // handles.
                    obtain.writeInt(enable ? 1 : 0);
                    this.remote.transact(30, obtain, obtain2, 0);
                    obtain2.readException();
                    int1 = obtain2.readInt();
                }
                finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
                return int1;
            }
            
            @Override
            public int writeMotions(final ServoPose[] array) throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                int int1;
                try {
                    obtain.writeInterfaceToken("jp.co.welrirel.android.robot.IRobotServoManager");
                    obtain.writeTypedArray(array, 0);
                    this.remote.transact(16, obtain, obtain2, 0);
                    obtain2.readException();
                    int1 = obtain2.readInt();
                    // The service's version of each pose written here is copied back into array,
                    // as the Stub of case 16 returns them.
                    obtain2.readTypedArray(array, ServoPose.CREATOR);
                }
                finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
                return int1;
            }
            
            @Override
            public int getError() throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                int int1;
                try {
                    obtain.writeInterfaceToken("jp.co.welrirel.android.robot.IRobotServoManager");
                    // getError takes no arguments and returns one int under code 11.
                    this.remote.transact(11, obtain, obtain2, 0);
                    obtain2.readException();
                    int1 = obtain2.readInt();
                }
                finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
                return int1;
            }
            
            @Override
            public String getName(final int servoId) throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                String string;
                try {
                    obtain.writeInterfaceToken("jp.co.welrirel.android.robot.IRobotServoManager");
                    obtain.writeInt(servoId);
                    this.remote.transact(17, obtain, obtain2, 0);
                    obtain2.readException();
                    // The reply's string may be null, and is returned to the caller as is.
                    string = obtain2.readString();
                }
                finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
                return string;
            }
            
            @Override
            public int getTemperature() throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                int int1;
                try {
                    obtain.writeInterfaceToken("jp.co.welrirel.android.robot.IRobotServoManager");
                    // The temperature comes back as a single int under code 24.
                    this.remote.transact(24, obtain, obtain2, 0);
                    obtain2.readException();
                    int1 = obtain2.readInt();
                }
                finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
                return int1;
            }
            
            @Override
            public int getLimit(final int servoId) throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                int int1;
                try {
                    obtain.writeInterfaceToken("jp.co.welrirel.android.robot.IRobotServoManager");
                    // The servo id goes out under code 21, and the limit int comes back.
                    obtain.writeInt(servoId);
                    this.remote.transact(21, obtain, obtain2, 0);
                    obtain2.readException();
                    int1 = obtain2.readInt();
                }
                finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
                return int1;
            }
            
            @Override
            public int getCount() throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                int int1;
                try {
                    obtain.writeInterfaceToken("jp.co.welrirel.android.robot.IRobotServoManager");
                    // getCount sends only the token, under code 27.
                    this.remote.transact(27, obtain, obtain2, 0);
                    obtain2.readException();
                    int1 = obtain2.readInt();
                }
                finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
                return int1;
            }
            
            @Override
            public int getAngle(final int servoId) throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                int int1;
                try {
                    obtain.writeInterfaceToken("jp.co.welrirel.android.robot.IRobotServoManager");
                    // The servo id goes out under code 23, the getAngle case in onTransact.
                    obtain.writeInt(servoId);
                    this.remote.transact(23, obtain, obtain2, 0);
                    obtain2.readException();
                    int1 = obtain2.readInt();
                }
                finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
                return int1;
            }
        }
    }
}
