/*
 * Drives the Bluetooth link end to end under Robolectric. connectPhone and connectRobot play the
 * far side of the handshake through the shadow socket's streams. The tests built on them check the
 * screen, title and state that follow a connect, a recreate, a lost link and a teardown. The rest
 * exercises ChatHandler, HandshakeManager and BtConnection on their own, feeding them hand-built
 * Messages, a provider whose link records writes, or a device whose socket is already closed.
 * Activity tests pick the device kind with asPhone or asRobot before start.
 */
package jp.co.welrirel.android.rb.devmotion_sp;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentTabHost;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.welrirel.android.rb.devmotion_sp.bluetooth.BtConnection;
import jp.co.welrirel.android.rb.devmotion_sp.bluetooth.BtServiceProvider;
import jp.co.welrirel.android.rb.devmotion_sp.bluetooth.ChatHandler;
import jp.co.welrirel.android.rb.devmotion_sp.bluetooth.DeviceListFragment;
import jp.co.welrirel.android.rb.devmotion_sp.bluetooth.HandshakeManager;
import jp.co.welrirel.android.rb.devmotion_sp.motion.MotionControlFragment;
import jp.co.welrirel.android.rb.devmotion_sp.motion.MotionProcessFragment;
import standin.StandInServoService;

import static jp.co.welrirel.android.rb.devmotion_sp.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 2 (the tap that connects), 3 (listening) and 4: the link, the handshake and a loss. */
@RunWith(RobolectricTestRunner.class)
public class LinkTest extends ActivityTest {
    /** Phone: finds the robot, taps it and completes the handshake; returns the phone's socket. */
    static BluetoothSocket connectPhone(MainActivity phone, String robotName) {
        BluetoothDevice robot = peer("00:11:22:33:44:77", robotName);
        ListView list = screen(phone).getView().findViewById(R.id.discover_devices_listView);
        // Discovery is started here so the found broadcast has a list to fill; the tap below is
        // expected to stop it, as the assertion after it checks.
        screen(phone).getView().findViewById(R.id.discover_button).performClick();
        phone.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, robot));
        // The list fills through the main looper, so the click waits until the single found device
        // is listed.
        idleUntil(() -> list.getAdapter().getCount() == 1);
        // performItemClick needs a row view, and getView(0, null, list) builds one for position 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());

        // connectedSocket waits for state 3 and takes the socket from the connected thread; the
        // phone then opens with its own handshake.
        BluetoothSocket socket = connectedSocket(phone.getConnection());
        readUntil(socket, "handshake");
        // Answering with a handshake of our own is what makes the app reply ok handshake.
        feed(socket, "handshake");
        readUntil(socket, "ok handshake");
        // Acknowledging the robot is not enough: the screen changes only once the phone's own
        // handshake is acknowledged by the next feed.
        assertTrue(screen(phone) instanceof DeviceListFragment);
        feed(socket, "ok handshake");
        idleUntil(() -> screen(phone) instanceof MotionControlFragment);
        return socket;
    }

    /** Robot: lets the phone in and completes the handshake; returns the robot's socket. */
    static BluetoothSocket connectRobot(MainActivity robot, String phoneName) {
        // On the robot the app speaks first, and the phone side only acknowledges without sending
        // a handshake of its own; that alone reaches the process screen.
        BluetoothSocket socket = letIn(robot, peer("00:11:22:33:44:88", phoneName));
        readUntil(socket, "handshake");
        feed(socket, "ok handshake");
        idleUntil(() -> screen(robot) instanceof MotionProcessFragment);
        return socket;
    }

    @Test
    public void phoneTapsTheRobotAndShowsTheMotionControlAfterTheHandshake() {
        asPhone();
        MainActivity phone = start(MainActivity.class);
        connectPhone(phone, "robot-b");

        // Once connected, the title carries the peer's name and the first tab shown is the
        // scenario tab.
        assertEquals("DevMotion (robot-b)", phone.getSupportActionBar().getTitle());
        FragmentTabHost tabs = screen(phone).getView().findViewById(android.R.id.tabhost);
        assertEquals("scenario", tabs.getCurrentTabTag());
    }

    @Test
    public void phoneRecreatedOnTheDeviceListStillLeavesItAfterTheHandshake() {
        asPhone();
        start(MainActivity.class);
        // The activity is recreated before any connect, so connectPhone runs against the new
        // instance and its connection, and its device list must still react to the handshake.
        MainActivity phone = controller.recreate().get();
        connectPhone(phone, "robot-r");
    }

    @Test
    public void robotListensShowsTheProcessScreenAndIsReachableAgainAfterALoss() throws IOException {
        asRobot();
        MainActivity robot = start(MainActivity.class);
        BluetoothSocket socket = connectRobot(robot, "phone-a");
        assertEquals("DevMotion (phone-a)", robot.getSupportActionBar().getTitle());

        // Closing the feeder ends the robot's input stream, which the test expects to be handled
        // as a lost link.
        shadowOf(socket).getInputStreamFeeder().close();
        idleUntil(() -> screen(robot) instanceof DeviceListFragment);
        // The loss is announced with the peer's name, the title drops it, and the connection
        // returns to state 1 so that a second phone can be let in.
        assertEquals("Disconnected from phone-a", ShadowToast.getTextOfLatestToast());
        assertEquals("DevMotion", robot.getSupportActionBar().getTitle());
        idleUntil(() -> robot.getConnection().getState() == 1);

        // letIn reads the accept thread's server socket again, so this only works once the
        // connection is back at state 1.
        connectRobot(robot, "phone-b");
        assertEquals("DevMotion (phone-b)", robot.getSupportActionBar().getTitle());
    }

    @Test
    public void handshakeWithNoConnectionToastsAndFinishes() {
        asPhone();
        // With Bluetooth off the activity ends up with no connection, so the handshake below has
        // nothing to reply through.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        MainActivity phone = start(MainActivity.class);
        assertNull(phone.getConnection());

        byte[] bytes = "handshake".getBytes();
        // what 2 carries read bytes with their count in arg1, as in the ChatHandler tests below,
        // so the text arrives as if read from a peer.
        phone.getChatHandler().obtainMessage(2, bytes.length, -1, bytes).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hand shake err!", ShadowToast.getTextOfLatestToast());
        assertTrue(phone.isFinishing());
    }

    @Test
    public void destroyStopsTheLinkAndReleasesTheServoClient() {
        StandInServoService servo = asRobot();
        MainActivity robot = start(MainActivity.class);
        connectRobot(robot, "phone-a");
        BtConnection connection = robot.getConnection();
        // Starting the robot registered exactly one servo callback.
        assertEquals(1, servo.callbacks.size());

        // tearDown is called inside the test so the assertions can check what remains after it:
        // state 0 on the instance and in the static currentState, no servo callbacks and no servo
        // controller.
        tearDown();
        assertEquals(0, connection.getState());
        assertEquals(0, BtConnection.currentState);
        assertTrue(servo.callbacks.isEmpty());
        assertNull(robot.getServoController());
    }

    /** Records every callback as "kind:value". */
    private static class Recorder implements ChatHandler.ChatListener {
        final List<String> calls = new ArrayList<>();
        public void onConnected(String name) { calls.add("connected:" + name); }
        public void onConnectionLost(String name) { calls.add("lost:" + name); }
        public void onStateChanged(int state) { calls.add("state:" + state); }
        public void onChatWritten(String message) { calls.add("written:" + message); }
        public void onChatRead(String message) { calls.add("read:" + message); }
    }

    private static Message message(int what, int arg1, Object obj) {
        // The target is null and arg2 is fixed at -1, because the tests call handleMessage
        // directly instead of sending the message.
        return Message.obtain(null, what, arg1, -1, obj);
    }

    @Test
    public void chatHandlerRoutesEachKindAndReportsALossOnlyOnLeavingConnected() {
        ChatHandler handler = new ChatHandler(null);
        Recorder recorder = new Recorder();
        handler.addListener(recorder);
        // The listener is added twice, yet the expected list holds each call once, so a duplicate
        // add must not double the calls.
        handler.addListener(recorder);

        // what 4 reports the connect and takes the peer's name from the device_name entry of the
        // data bundle; that name is reused when the loss is reported later.
        Message connected = message(4, 0, null);
        Bundle data = new Bundle();
        data.putString("device_name", "robot-c");
        connected.setData(data);
        handler.handleMessage(connected);
        // A repeated state 3 is passed on both times, so state reports are not deduplicated.
        handler.handleMessage(message(1, 3, null));
        handler.handleMessage(message(1, 3, null));
        // arg1 is the byte count, so only the first 4 bytes of readXYZ are taken, giving read.
        handler.handleMessage(message(2, 4, "readXYZ".getBytes()));
        handler.handleMessage(message(3, 0, "sent".getBytes()));
        // what 5 reaches no listener method, so nothing is recorded for it.
        handler.handleMessage(message(5, 0, null));
        // The first state 1 after state 3 adds lost:robot-c after the state call; the second adds
        // only state:1, since the link had already left state 3.
        handler.handleMessage(message(1, 1, null));
        handler.handleMessage(message(1, 1, null));

        assertEquals(List.of("connected:robot-c", "state:3", "state:3", "read:read", "written:sent",
                "state:1", "lost:robot-c", "state:1"), recorder.calls);
    }

    @Test
    public void chatHandlerDropsMessagesWhileNoListenerIsRegistered() {
        ChatHandler handler = new ChatHandler(null);
        // Sent before any listener is added, this state 3 is dropped; the later state 0 therefore
        // gives no loss report, and the expected list holds only state:0.
        handler.handleMessage(message(1, 3, null));
        Recorder recorder = new Recorder();
        handler.addListener(recorder);
        handler.handleMessage(message(1, 0, null));
        handler.clearListeners();
        // After clearListeners the read is dropped as well.
        handler.handleMessage(message(2, 2, "ok".getBytes()));

        assertEquals(List.of("state:0"), recorder.calls);
    }

    /** A provider whose link records what is written instead of sending it. */
    private static BtServiceProvider provider(List<String> written) {
        // A null list gives a provider with no connection, which HandshakeManager must treat as a
        // failure.
        BtConnection connection = written == null ? null
                : new BtConnection(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper())) {
                    @Override
                    public void write(byte[] out) {
                        written.add(new String(out));
                    }
                };
        return new BtServiceProvider() {
            public BluetoothAdapter getBluetoothAdapter() { return null; }
            public BtConnection getConnection() { return connection; }
            public ChatHandler getChatHandler() { return null; }
        };
    }

    @Test
    public void handshakeCompletesOnlyAfterOkAndFailsWithoutAConnection() {
        // A concurrent list is used because the second write is only awaited by idling, with the
        // list read while polling.
        List<String> written = new java.util.concurrent.CopyOnWriteArrayList<>();
        List<String> results = new ArrayList<>();
        HandshakeManager.HandshakeCallback callback = new HandshakeManager.HandshakeCallback() {
            public void onHandshakeSucceeded() { results.add("ok"); }
            public void onHandshakeFailed() { results.add("failed"); }
        };
        HandshakeManager handshake = new HandshakeManager(provider(written), callback);

        // The ok handshake reply is written before onMessage returns, while the manager's own
        // handshake only arrives later; hello is expected to add nothing.
        handshake.onMessage("handshake");
        handshake.onMessage("hello");
        assertEquals("ok handshake", written.get(0));
        idleUntil(() -> written.contains("handshake"));
        // Writing a handshake does not complete it; only receiving ok handshake does.
        assertTrue(results.isEmpty());
        handshake.onMessage("ok handshake");
        assertEquals(List.of("ok"), results);

        // With no connection the handshake fails at once, on its first message.
        new HandshakeManager(provider(null), callback).onMessage("handshake");
        assertEquals(List.of("ok", "failed"), results);
    }

    @Test
    public void failedConnectGoesBackToListeningOnlyAfterStart() throws IOException {
        List<String> reports = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Only what and arg1 are kept, as what:arg1, and what 5 is recorded as toast; the
                // main-looper handler receives them in posting order.
                reports.add(msg.what == 5 ? "toast" : msg.what + ":" + msg.arg1);
            }
        };
        BtConnection connection = new BtConnection(RuntimeEnvironment.getApplication(), handler);
        BluetoothDevice device = peer("00:11:22:33:44:99", "robot-d");
        // The host hands every secure connect the same socket; a closed one refuses to connect.
        device.createRfcommSocketToServiceRecord(java.util.UUID.randomUUID()).close();

        // The device's only socket was closed above, so this secure connect fails; without start
        // the reports are 2, the toast, then 0.
        connection.connect(device, true);
        idleUntil(() -> reports.size() == 3);
        assertEquals(List.of("1:2", "toast", "1:0"), reports);

        // After start the same failure ends back at state 1 instead of 0, and the static
        // currentState matches it.
        connection.start();
        connection.connect(device, true);
        idleUntil(() -> reports.size() == 7);
        assertEquals(List.of("1:1", "1:2", "toast", "1:1"), reports.subList(3, 7));
        assertEquals(1, BtConnection.currentState);
        // stop returns the instance to state 0.
        connection.stop();
        assertEquals(0, connection.getState());
    }
}
