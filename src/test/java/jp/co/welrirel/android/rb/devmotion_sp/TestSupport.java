package jp.co.welrirel.android.rb.devmotion_sp;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;
import android.support.v4.app.Fragment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.io.IOException;
import java.io.PipedInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import jp.co.welrirel.android.rb.devmotion_sp.bluetooth.BtConnection;
import jp.co.welrirel.android.robotservo.RobotServoManager;
import standin.StandInServoService;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared set-up for the tests: the device kind, the servo stand-in and the other side of the link. */
final class TestSupport {
    private TestSupport() {
    }

    /** A fresh servo stand-in as "robotservo"; RobotServoManager's instance lives on between tests. */
    static StandInServoService installServo() {
        setField(RobotServoManager.class, null, "instance", null);
        return StandInServoService.install();
    }

    /** Makes this device the robot, with Bluetooth on, permission granted and the servo stand-in. */
    static StandInServoService asRobot() {
        ShadowBuild.setDevice(RuntimeEnvironment.getApplication().getString(R.string.robot_device_name));
        asPhone();
        return installServo();
    }

    /** A phone with Bluetooth on and the location permission granted. */
    static void asPhone() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    static BluetoothDevice peer(String address, String name) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        return device;
    }

    /** The robot's listener lets the peer in; returns the app's side of the link. */
    static BluetoothSocket letIn(MainActivity robot, BluetoothDevice peer) {
        idleUntil(() -> robot.getConnection().getState() == 1);
        Object acceptThread = getField(robot.getConnection(), "acceptThread");
        BluetoothServerSocket server = (BluetoothServerSocket) getField(acceptThread, "serverSocket");
        BluetoothSocket socket = shadowOf(server).deviceConnected(peer);
        idleUntil(() -> robot.getConnection().getState() == 3);
        return socket;
    }

    /** The socket the phone connected through. */
    static BluetoothSocket connectedSocket(BtConnection connection) {
        idleUntil(() -> connection.getState() == 3);
        return (BluetoothSocket) getField(getField(connection, "connectedThread"), "socket");
    }

    /** Bytes the other side sends to the app. */
    static void feed(BluetoothSocket socket, String text) {
        try {
            shadowOf(socket).getInputStreamFeeder().write(text.getBytes(StandardCharsets.UTF_8));
            shadowOf(socket).getInputStreamFeeder().flush();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Reads what the app wrote until it holds the text; returns all that was read. */
    static String readUntil(BluetoothSocket socket, String text) {
        PipedInputStream sink = shadowOf(socket).getOutputStreamSink();
        StringBuilder read = new StringBuilder();
        idleUntil(() -> {
            try {
                while (sink.available() > 0) {
                    read.append((char) sink.read());
                }
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            return read.indexOf(text) >= 0;
        });
        return read.toString();
    }

    /** Runs the main looper until the condition holds, letting the link's threads work. */
    static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static Fragment screen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.mainFragmentContainer);
    }

    static Object getField(Object target, String name) {
        try {
            Field field = findField(target.getClass(), name);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void setField(Class<?> type, Object target, String name, Object value) {
        try {
            Field field = findField(type, name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Field findField(Class<?> type, String name) throws NoSuchFieldException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                // look further up
            }
        }
        throw new NoSuchFieldException(name);
    }
}
