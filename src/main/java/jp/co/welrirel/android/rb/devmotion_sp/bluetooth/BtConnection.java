/*
 * Runs one RFCOMM link as a small state machine worked by three kinds of thread: an accept thread
 * waits for an incoming socket, a connect thread opens an outgoing one, and a connected thread
 * reads and writes. A worker that succeeds or fails takes this object's lock and acts only if it
 * is still the current thread of its kind, so a worker that was cancelled or replaced closes its
 * socket instead of changing state. connected() hands the winning socket to a new connected thread
 * and cancels the other workers. connectionEnded() either listens again or stops, based on the
 * flag that start() sets and stop() clears. Every state change is posted to the Handler and copied
 * to the static currentState.
 */
package jp.co.welrirel.android.rb.devmotion_sp.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * RFCOMM link between the phone and the robot. The robot listens (start), the phone connects,
 * and the connected side carries the chat bytes both ways. Reports to its Handler as ChatHandler
 * expects: 1 state change (arg1), 2 bytes read (obj, arg1 = count), 3 bytes written (obj),
 * 4 connected ("device_name"), 5 failure or loss ("toast").
 * States: 0 none, 1 listening, 2 connecting, 3 connected.
 */
public class BtConnection {

    /** Same name and UUID on both sides, so the phone's connect reaches the robot's listener. */
    private static final String SERVICE_NAME = "DevMotionChat";
    private static final UUID SERVICE_UUID = UUID.fromString("3ffb7e70-2ceb-4fd2-ad1d-a668004bdd93");

    /** The state of the newest connection, read where no instance is at hand. */
    public static int currentState = 0;

    private final BluetoothAdapter adapter;
    private final Handler handler;
    /**
     * Guarded by this object's lock: write(), getState() and the worker threads read it only
     * inside synchronized code.
     */
    private int state = 0;
    /** Set by start(): a failed or lost connection goes back to listening. */
    private boolean listening = false;
    private AcceptThread acceptThread;
    private ConnectThread connectThread;
    private ConnectedThread connectedThread;

    public BtConnection(Context context, Handler handler) {
        this.adapter = BluetoothAdapter.getDefaultAdapter();
        this.handler = handler;
        // Resets the shared static to 0 whenever an instance is made; any instance's later
        // setState writes over it again.
        currentState = state;
    }

    public synchronized int getState() {
        return state;
    }

    private synchronized void setState(int newState) {
        Log.d("ServoMotion.BT", "state " + state + " -> " + newState);
        state = newState;
        currentState = newState;
        // Posted on every call, even when the state does not change; for example, start() while
        // already listening posts 1 again.
        handler.obtainMessage(1, newState, -1).sendToTarget();
    }

    /** Listens for an incoming connection. */
    public synchronized void start() {
        // Set first, so that a later connect failure or link loss, which passes through
        // connectionEnded, comes back here and listens again.
        listening = true;
        cancelConnectThread();
        cancelConnectedThread();
        // An accept thread that is already waiting is kept, so calling start() twice opens only
        // one server socket; only the connect and connected threads are replaced.
        if (acceptThread == null) {
            acceptThread = new AcceptThread();
            acceptThread.start();
        }
        setState(1);
    }

    /** Opens an RFCOMM socket to the device; an insecure one when secure is false. */
    public synchronized void connect(BluetoothDevice device, boolean secure) {
        // The accept thread is left running, so an incoming connection can still win while this
        // attempt is pending; AcceptThread accepts in state 2 as well as 1.
        cancelConnectThread();
        cancelConnectedThread();
        connectThread = new ConnectThread(device, secure);
        connectThread.start();
        setState(2);
    }

    private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
        // When the accept thread is the caller, a pending connect thread is only dropped from the
        // field; when its connect returns, it finds it is no longer current and closes its own
        // socket.
        connectThread = null;
        cancelConnectedThread();
        // When the accept thread is the caller, it cancels itself here; its loop then ends,
        // because the next accept on the closed server socket throws.
        cancelAcceptThread();
        connectedThread = new ConnectedThread(socket);
        connectedThread.start();

        // The device name goes out before the change to state 3, so the Handler sees message 4
        // first and then message 1 with arg1 3.
        Message msg = handler.obtainMessage(4);
        Bundle bundle = new Bundle();
        bundle.putString("device_name", device.getName());
        msg.setData(bundle);
        handler.sendMessage(msg);
        setState(3);
    }

    /** Ends every thread and socket. */
    public synchronized void stop() {
        // Cleared so that a connect that fails after stop() and a later connect() ends in state 0
        // rather than listening again.
        listening = false;
        cancelConnectThread();
        cancelConnectedThread();
        cancelAcceptThread();
        setState(0);
    }

    /** Sends on the connected socket; does nothing while not connected. */
    public void write(byte[] out) {
        ConnectedThread thread;
        // Only the thread reference is taken under the lock, so a slow socket write does not hold
        // up state changes; if the link is cancelled meanwhile, the write on the closed socket
        // fails and is only logged.
        synchronized (this) {
            if (state != 3) {
                return;
            }
            thread = connectedThread;
        }
        thread.write(out);
    }

    /**
     * Called only with the lock held. Nulling the field makes the cancelled thread's own
     * current-thread check fail, so it never reports after cancel().
     */
    private void cancelConnectThread() {
        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }
    }

    private void cancelConnectedThread() {
        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }
    }

    private void cancelAcceptThread() {
        if (acceptThread != null) {
            acceptThread.cancel();
            acceptThread = null;
        }
    }

    /** Tells the user, then listens again if start() was called, else goes back to 0. */
    private synchronized void connectionEnded(String text) {
        Message msg = handler.obtainMessage(5);
        Bundle bundle = new Bundle();
        bundle.putString("toast", text);
        msg.setData(bundle);
        handler.sendMessage(msg);

        // start() makes a new accept thread only if the old one was cancelled, as connected()
        // does; stop() posts state 0.
        if (listening) {
            start();
        } else {
            stop();
        }
    }

    /**
     * Null-safe; close failures are logged and swallowed, so cleanup steps that follow still run.
     */
    private static void close(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            Log.e("ServoMotion.BT", "close failed", e);
        }
    }

    /** Waits for one incoming connection. */
    private class AcceptThread extends Thread {
        /**
         * Null when listening failed; run() then ends at once, while the state may still read 1.
         */
        private final BluetoothServerSocket serverSocket;

        AcceptThread() {
            BluetoothServerSocket socket = null;
            try {
                socket = adapter.listenUsingInsecureRfcommWithServiceRecord(SERVICE_NAME, SERVICE_UUID);
            } catch (IOException e) {
                Log.e("ServoMotion.BT", "listen failed", e);
            }
            serverSocket = socket;
        }

        @Override
        public void run() {
            while (serverSocket != null) {
                BluetoothSocket socket;
                try {
                    socket = serverSocket.accept();
                } catch (IOException e) {
                    break;
                }
                synchronized (BtConnection.this) {
                    // A socket is handed on only while listening or connecting, and only by the
                    // current accept thread. Any other socket is closed, and the loop goes back to
                    // accept().
                    if (acceptThread == this && (state == 1 || state == 2)) {
                        connected(socket, socket.getRemoteDevice());
                    } else {
                        close(socket);
                    }
                }
            }
        }

        void cancel() {
            close(serverSocket);
            interrupt();
        }
    }

    /** Opens the connection to a device. */
    private class ConnectThread extends Thread {
        private final BluetoothDevice device;
        private final boolean secure;
        /**
         * Volatile because cancel() runs on another thread and reads the socket that run()
         * assigns.
         */
        private volatile BluetoothSocket socket;

        ConnectThread(BluetoothDevice device, boolean secure) {
            this.device = device;
            this.secure = secure;
        }

        @Override
        public void run() {
            try {
                socket = secure ? device.createRfcommSocketToServiceRecord(SERVICE_UUID)
                        : device.createInsecureRfcommSocketToServiceRecord(SERVICE_UUID);
                // Blocks until the link is made or fails; cancel() closes the socket to unblock
                // it, which lands in the catch below.
                socket.connect();
            } catch (IOException e) {
                Log.e("ServoMotion.BT", "connect failed", e);
                // The socket is still null if creating it threw; close() skips null.
                close(socket);
                synchronized (BtConnection.this) {
                    // Only the current connect thread reports a failure; one replaced by
                    // connect(), start() or stop() ends quietly.
                    if (connectThread == this) {
                        connectionEnded("Unable to connect device");
                    }
                }
                return;
            }
            synchronized (BtConnection.this) {
                if (connectThread == this) {
                    connected(socket, device);
                } else {
                    close(socket);
                }
            }
        }

        void cancel() {
            close(socket);
            interrupt();
        }
    }

    /** Reads what the other side sends and writes what this side sends. */
    private class ConnectedThread extends Thread {
        private final BluetoothSocket socket;
        private InputStream in;
        private OutputStream out;

        ConnectedThread(BluetoothSocket socket) {
            this.socket = socket;
            try {
                in = socket.getInputStream();
                out = socket.getOutputStream();
            } catch (IOException e) {
                Log.e("ServoMotion.BT", "streams not available", e);
            }
        }

        @Override
        public void run() {
            // The buffer is reused on each read, so every message carries a copy cut to the count;
            // a read of 12 bytes posts a 12-byte array with arg1 12.
            byte[] buffer = new byte[1024];
            while (true) {
                try {
                    int bytes = in.read(buffer);
                    // A read of -1 means the other side closed, and it is handled the same as a
                    // read error: as a lost link.
                    if (bytes < 0) {
                        throw new IOException("end of stream");
                    }
                    handler.obtainMessage(2, bytes, -1, Arrays.copyOf(buffer, bytes)).sendToTarget();
                } catch (IOException e) {
                    synchronized (BtConnection.this) {
                        if (connectedThread == this) {
                            connectionEnded("Device connection was lost");
                        }
                    }
                    return;
                }
            }
        }

        void write(byte[] buffer) {
            try {
                out.write(buffer);
                out.flush();
                // Posts the caller's own array, not a copy, so the caller must not change it after
                // writing.
                handler.obtainMessage(3, -1, -1, buffer).sendToTarget();
            } catch (IOException e) {
                Log.e("ServoMotion.BT", "write failed", e);
            }
        }

        void cancel() {
            close(socket);
            interrupt();
        }
    }
}
