package jp.co.welrirel.android.rb.devmotion_sp;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.os.ServiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import jp.co.welrirel.android.rb.devmotion_sp.bluetooth.BtConnection;
import jp.co.welrirel.android.rb.devmotion_sp.command.Command;
import jp.co.welrirel.android.rb.devmotion_sp.command.ScenarioCommand;
import jp.co.welrirel.android.rb.devmotion_sp.control.ServoClient;
import jp.co.welrirel.android.robotservo.RobotServoListener;
import jp.co.welrirel.android.robotservo.RobotServoManager;
import jp.co.welrirel.android.robotservo.ServoEvent;
import standin.ShadowServiceManagerStandIn;
import standin.StandInServoService;

import static jp.co.welrirel.android.rb.devmotion_sp.TestSupport.*;
import static org.junit.Assert.*;

/** The rules the command jobs rest on: Command parsing and building, and the servo client library. */
@RunWith(RobolectricTestRunner.class)
public class CommandRulesTest {
    private final List<String> sent = new ArrayList<>();
    /**
     * The override ignores the connected state and records every line, in order.
     */
    private final BtConnection link = new BtConnection(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper())) {
        @Override
        public void write(byte[] out) {
            sent.add(new String(out));
        }
    };

    /**
     * Parses the line, applies it, and returns the newest recorded line; only lines that parse to
     * a command may be passed, since a null command would throw.
     */
    private String roundTrip(String line) {
        Command command = Command.parse(line);
        command.apply(link);
        return sent.get(sent.size() - 1);
    }

    @Test
    public void parseAndApplyRoundTripEachCommandAndRefuseBadLines() {
        assertEquals("start_scenario,abc", roundTrip("start_scenario,abc"));
        // Fields beyond what a command needs are dropped.
        assertEquals("start_scenario,a", roundTrip("start_scenario,a,b"));
        assertEquals("servo_exec,start_motion,12,0", roundTrip("servo_exec,start_motion,12,0"));
        // A missing motion flag defaults to 1, and a flag of 2 is read as off, the same as 0.
        assertEquals("servo_exec,start_motion,12,1", roundTrip("servo_exec,start_motion,12"));
        assertEquals("servo_exec,start_motion,12,0", roundTrip("servo_exec,start_motion,12,2"));
        assertEquals("servo_exec,start_continuous_motion,3/5/7,0", roundTrip("servo_exec,start_continuous_motion,3/5/7,0"));
        assertEquals("control_walk,5", roundTrip("control_walk,5"));

        // A known command word without its fields, an unknown word, or an empty line parses to
        // null rather than throwing.
        for (String bad : new String[] {"start_scenario", "servo_exec", "servo_exec,start_motion",
                "servo_exec,stop_all", "control_walk", "walk,1", ""}) {
            assertNull(bad, Command.parse(bad));
        }
        // A field that must be a number throws NumberFormatException instead of returning null.
        assertThrows(NumberFormatException.class, () -> Command.parse("servo_exec,start_motion,x,1"));
        assertThrows(NumberFormatException.class, () -> Command.parse("control_walk,far"));
    }

    @Test
    public void intentsBuildCommandsAndApplyToSkipsWhatIsMissing() {
        StandInServoService servo = installServo();
        ServoClient client = ServoClient.connect(RuntimeEnvironment.getApplication());

        // An intent's hex id 0x1F becomes 31 in the line, and the missing flag becomes 1.
        Command text = Command.fromIntent(new Intent("servo_exec").putExtra("sub_command", "start_motion")
                .putExtra("motion_id", "0x1F"));
        text.apply(link);
        assertEquals("servo_exec,start_motion,31,1", sent.get(0));

        // Intents without an id or a list still build commands, but running them reaches no motion
        // on the servo.
        Command noId = Command.fromIntent(new Intent("servo_exec").putExtra("sub_command", "start_motion"));
        noId.executeOn(client);
        Command noList = Command.fromIntent(new Intent("servo_exec").putExtra("sub_command", "start_continuous_motion"));
        noList.executeOn(client);
        assertEquals(0, servo.motions.length);

        Command motion = Command.parse("servo_exec,start_motion,9,1");
        Command stop = Command.fromIntent(new Intent("servo_exec").putExtra("sub_command", "stop_all"));
        motion.executeOn(client);
        assertArrayEquals(new int[] {9}, servo.motions);
        assertFalse(servo.locked);
        stop.apply(link);
        assertEquals("servo_exec,stop_all", sent.get(1));
        stop.executeOn(client);
        assertTrue(servo.locked);

        // An unknown sub_command, a missing key_scenario, a control_walk intent, or a blank intent
        // all build no command.
        assertNull(Command.fromIntent(new Intent("servo_exec").putExtra("sub_command", "walk")));
        assertNull(Command.fromIntent(new Intent("start_scenario")));
        assertNull(Command.fromIntent(new Intent("control_walk").putExtra("value", 1)));
        assertNull(Command.fromIntent(new Intent()));
        assertEquals("s3", ((ScenarioCommand) Command.fromIntent(
                new Intent("start_scenario").putExtra("key_scenario", "s3"))).getScenarioName());
    }

    @Test
    public void servoCallbacksReachTheListenerUntilItIsUnregistered() throws RemoteException {
        // Clears the manager's singleton and the service registry, so getInstance answers null
        // while no servo service is registered.
        setField(RobotServoManager.class, null, "instance", null);
        ShadowServiceManagerStandIn.reset();
        assertNull(RobotServoManager.getInstance(RuntimeEnvironment.getApplication()));

        StandInServoService servo = installServo();
        RobotServoManager manager = RobotServoManager.getInstance(RuntimeEnvironment.getApplication());
        List<String> heard = new ArrayList<>();
        RobotServoListener listener = new RobotServoListener() {
            public void onFinishMotion() { heard.add("finish"); }
            public void onStartSpeech(int id) { heard.add("speech " + id); }
            public void onServoEvent(ServoEvent event) { heard.add("event " + event.type + "/" + event.pose + "/" + event.error); }
        };
        manager.registerListener2(listener);
        assertEquals(0, manager.startMotion2(9, true, true, true));
        servo.callbacks.get(0).onStartSpeech2(3);
        ServoEvent event = new ServoEvent();
        event.type = 2;
        event.pose = 1;
        event.error = 5;
        servo.callbacks.get(0).onServoEvent2(event);
        // The finish entry comes before the speech callback fired by the test, so it arises from
        // registering or from startMotion2.
        assertEquals(List.of("finish", "speech 3", "event 2/1/5"), heard);

        manager.unregisterListener2(listener);
        assertTrue(servo.callbacks.isEmpty());
        manager.startMotion2(10, true, true, true);
        assertEquals(3, heard.size());
    }

    @Test
    public void servoClientStopsOnlyOnItsStopEvents() throws RemoteException {
        StandInServoService servo = installServo();
        ServoClient client = ServoClient.connect(RuntimeEnvironment.getApplication());
        ServoEvent event = new ServoEvent();

        // runServo answers 0 and sets the client's state to 1; event type 3 leaves it at 1, and
        // type 4 sets it back to 0.
        assertEquals(0, client.runServo(9, true));
        event.type = 3;
        servo.callbacks.get(0).onServoEvent2(event);
        assertEquals(1, getField(client, "state"));
        event.type = 4;
        servo.callbacks.get(0).onServoEvent2(event);
        assertEquals(0, getField(client, "state"));
    }

    @Test
    public void servoManagerRefusesMoreThan64MotionsAndAnswersMinusOneOnARemoteError() {
        StandInServoService servo = installServo();
        RobotServoManager manager = RobotServoManager.getInstance(RuntimeEnvironment.getApplication());
        // 65 motions are refused before reaching the service, which records nothing; 64 are passed
        // through.
        assertThrows(IllegalArgumentException.class, () -> manager.startContinuousMotion2(new int[65], true, true, true));
        assertEquals(0, servo.motions.length);
        assertEquals(0, manager.startContinuousMotion2(new int[64], true, true, true));
        assertEquals(64, servo.motions.length);

        // Resets the singleton and registers a service whose moveServo throws. startMotion2 then
        // answers -1, which shows it goes through moveServo.
        setField(RobotServoManager.class, null, "instance", null);
        ServiceManager.addService("robotservo", new StandInServoService() {
            @Override
            public int moveServo(int motionId, boolean motionOn, boolean soundOn, boolean ledOn) throws RemoteException {
                throw new RemoteException("servo gone");
            }
        });
        assertEquals(-1, RobotServoManager.getInstance(RuntimeEnvironment.getApplication()).startMotion2(9, true, true, true));
    }
}
