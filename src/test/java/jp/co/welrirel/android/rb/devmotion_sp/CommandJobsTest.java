package jp.co.welrirel.android.rb.devmotion_sp;

import android.Manifest;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import jp.co.welrirel.android.rb.devmotion_sp.motion.MotionProcessFragment;
import standin.StandInServoService;

import static jp.co.welrirel.android.rb.devmotion_sp.LinkTest.connectPhone;
import static jp.co.welrirel.android.rb.devmotion_sp.LinkTest.connectRobot;
import static jp.co.welrirel.android.rb.devmotion_sp.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 5 to 8: the phone sends commands, the robot runs them on its servo service. */
@RunWith(RobolectricTestRunner.class)
public class CommandJobsTest extends ActivityTest {
    private static final String ACCOST = "jp.co.welrirel.android.rb.debugscenarioadb.ACCOST";
    /**
     * Every broadcast the application has sent so far, in sending order.
     */
    private static List<Intent> broadcasts() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
    }

    /**
     * Scans the whole list and keeps the last match, so it returns the newest broadcast with the
     * action, or null if there is none.
     */
    private static Intent lastBroadcast(String action) {
        Intent found = null;
        for (Intent intent : broadcasts()) {
            if (action.equals(intent.getAction())) {
                found = intent;
            }
        }
        return found;
    }

    /** adb's shell holds DUMP, which the app's command receivers ask of a sender. */
    private static void asAdb() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.DUMP);
    }

    /** Sends on the phone and checks that exactly this one line went out. */
    private static void assertSent(BluetoothSocket socket, String line, Runnable action) {
        // The prefix is the command word before the first comma, so the line must contain a comma.
        // With start_scenario as the prefix, equal first and last positions mean that word occurs
        // once in the text read, so no earlier unwanted line went out with this one.
        action.run();
        String read = readUntil(socket, line);
        String prefix = line.substring(0, line.indexOf(','));
        assertEquals(read, read.indexOf(prefix), read.lastIndexOf(prefix));
    }

    @Test
    public void phoneScenarioListSendsTheSelectionAndStepsWithinBothEnds() {
        asPhone();
        MainActivity phone = start(MainActivity.class);
        BluetoothSocket socket = connectPhone(phone, "robot");
        Fragment list = screen(phone).getChildFragmentManager().findFragmentByTag("scenario");
        ListView view = list.getView().findViewById(R.id.motion_list_listView);
        View prev = list.getView().findViewById(R.id.mot_list_prev_button);
        View next = list.getView().findViewById(R.id.mot_list_next_button);
        View repeat = list.getView().findViewById(R.id.mot_list_repeat_button);
        String prefix = "start_scenario,jp.co.welrirel.android.rb.devmotion_accost_";

        // Item n sends 7f000000 plus n plus 1 in hex: position 2 sends 7f000003, position 0 sends
        // 7f000001, and the last, 254, sends 7f0000ff.
        assertEquals(255, view.getAdapter().getCount());
        assertSent(socket, prefix + "7f000003",
                () -> view.performItemClick(view.getAdapter().getView(2, null, view), 2, 2));
        int active = RuntimeEnvironment.getApplication().getColor(R.color.colorListActive);
        assertEquals(active, ((ColorDrawable) view.getAdapter().getView(2, null, view).getBackground()).getColor());
        assertNotEquals(active, ((ColorDrawable) view.getAdapter().getView(1, null, view).getBackground()).getColor());
        assertEquals("7f000003", ((TextView) view.getAdapter().getView(2, null, view)
                .findViewById(R.id.list_main_textView)).getText().toString());

        // Prev steps from item 2 to item 1, next steps back to 2, and repeat resends the current
        // item.
        assertSent(socket, prefix + "7f000002", prev::performClick);
        assertSent(socket, prefix + "7f000003", next::performClick);
        assertSent(socket, prefix + "7f000003", repeat::performClick);
        assertSent(socket, prefix + "7f000001", () -> view.performItemClick(null, 0, 0));
        // At the first item, prev sends nothing; otherwise a second start_scenario would make
        // assertSent fail. Repeat then resends 7f000001. The same holds at the last item for next.
        assertSent(socket, prefix + "7f000001", () -> { prev.performClick(); repeat.performClick(); });
        assertSent(socket, prefix + "7f0000ff", () -> view.performItemClick(null, 254, 254));
        assertSent(socket, prefix + "7f0000ff", () -> { next.performClick(); repeat.performClick(); });

        // Sent before DUMP is granted, so it must not reach the socket; the single start_scenario
        // that assertSent finds below proves it was dropped.
        phone.sendBroadcast(new Intent("start_scenario").putExtra("key_scenario", "from-app"));
        asAdb();
        assertSent(socket, "start_scenario,from-adb", () -> {
            // Lacks key_scenario, so it sends nothing even with DUMP granted.
            phone.sendBroadcast(new Intent("start_scenario"));
            phone.sendBroadcast(new Intent("start_scenario").putExtra("key_scenario", "from-adb"));
            shadowOf(Looper.getMainLooper()).idle();
        });
    }

    private static String text(Fragment screen, int id) {
        return ((TextView) screen.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void robotRunsEachLineThatArrivesOverTheLink() throws InterruptedException {
        StandInServoService servo = asRobot();
        MainActivity robot = start(MainActivity.class);
        BluetoothSocket socket = connectRobot(robot, "phone");
        Fragment screen = screen(robot);
        // The robot hides the motion control panel, and it sends the unregist broadcast when it
        // starts.
        assertEquals(View.GONE, screen.getView().findViewById(R.id.mot_control_container).getVisibility());
        assertNotNull(lastBroadcast("jp.co.welrirel.android.rb.chat.hvml.unregist"));

        feed(socket, "start_scenario,jp.co.welrirel.android.rb.devmotion_accost_7f000005");
        idleUntil(() -> lastBroadcast(ACCOST) != null);
        assertEquals("jp.co.welrirel.android.rb.devmotion_accost_7f000005", lastBroadcast(ACCOST).getStringExtra("accost"));
        assertEquals("Received", text(screen, R.id.mot_status_textView));
        assertEquals("start_scenario", text(screen, R.id.mot_command_textView));
        assertEquals("jp.co.welrirel.android.rb.devmotion_accost_7f000005", text(screen, R.id.mot_info_textView));

        feed(socket, "servo_exec,start_motion,0,1");
        idleUntil(() -> servo.locked);
        feed(socket, "servo_exec,start_motion,1,1");
        idleUntil(() -> servo.pose == 0);
        // A last field of 0 turns motion off; the screen then shows start_motion as its info.
        feed(socket, "servo_exec,start_motion,5,0");
        idleUntil(() -> servo.motions.length == 1 && servo.motions[0] == 5);
        assertFalse(servo.motionOn);
        assertEquals("start_motion", text(screen, R.id.mot_info_textView));
        // List items may be hex: 0x10 arrives as 16.
        feed(socket, "servo_exec,start_continuous_motion,3/0x10/7,1");
        idleUntil(() -> servo.motions.length == 3);
        assertArrayEquals(new int[] {3, 16, 7}, servo.motions);
        assertTrue(servo.motionOn);

        feed(socket, "control_walk,4");
        idleUntil(() -> lastBroadcast("jp.co.welrirel.android.rb.controlwalk") != null);
        assertEquals(4, lastBroadcast("jp.co.welrirel.android.rb.controlwalk").getIntExtra("value", 0));
        assertEquals("4", text(screen, R.id.mot_info_textView));

        int sent = broadcasts().size();
        // An unknown command word: after 200 ms and a drained looper, the screen still shows
        // control_walk and no broadcast was added.
        feed(socket, "walk_fast,9");
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("control_walk", text(screen, R.id.mot_command_textView));
        assertEquals(sent, broadcasts().size());

        // Called here so that the regist broadcast sent on teardown can be checked; the @After
        // call then finds the controller null and does nothing.
        tearDown();
        assertNotNull(lastBroadcast("jp.co.welrirel.android.rb.chat.hvml.regist"));
    }

    @Test
    public void adbActivityOnTheRobotRunsLocalBroadcasts() {
        StandInServoService servo = asRobot();
        // AdbActivity is a MainActivity that takes commands from local broadcasts, with no link.
        MainActivity robot = start(AdbActivity.class);
        asAdb();

        robot.sendBroadcast(new Intent("servo_exec").putExtra("sub_command", "start_motion").putExtra("motion_id", "7fff0001"));
        robot.sendBroadcast(new Intent("servo_exec").putExtra("sub_command", "start_continuous_motion")
                .putExtra("motion_id_list", "2/7fff0002"));
        // Hex with an 0x prefix is read as 31; motion_on defaults to on.
        robot.sendBroadcast(new Intent("servo_exec").putExtra("sub_command", "start_motion").putExtra("motion_id", "0x1F"));
        idleUntil(() -> servo.motions.length == 1 && servo.motions[0] == 31);
        assertTrue(servo.motionOn);
        // Here motion_id is an int extra rather than a string, and motion_on is given explicitly.
        robot.sendBroadcast(new Intent("servo_exec").putExtra("sub_command", "start_motion")
                .putExtra("motion_id", 7).putExtra("motion_on", false));
        idleUntil(() -> servo.motions[0] == 7);
        assertFalse(servo.motionOn);
        robot.sendBroadcast(new Intent("servo_exec").putExtra("sub_command", "start_continuous_motion")
                .putExtra("motion_id_list", "2/4"));
        idleUntil(() -> servo.motions.length == 2);
        robot.sendBroadcast(new Intent("servo_exec").putExtra("sub_command", "stop_all"));
        idleUntil(() -> servo.locked);
        robot.sendBroadcast(new Intent("start_scenario").putExtra("key_scenario", "s1"));
        idleUntil(() -> lastBroadcast(ACCOST) != null);
        assertEquals("s1", lastBroadcast(ACCOST).getStringExtra("accost"));
    }

    @Test
    public void processScreenOnAPhoneSendsItsPanelAndLocalBroadcastsOverTheLink() {
        asPhone();
        MainActivity phone = start(MainActivity.class);
        BluetoothSocket socket = connectPhone(phone, "robot");
        // Mode 0 switches the screen to MotionProcessFragment, whose control panel the phone
        // shows.
        phone.onModeChanged(0);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment screen = screen(phone);
        assertTrue(screen instanceof MotionProcessFragment);
        View panel = screen.getView();
        assertEquals(View.VISIBLE, panel.findViewById(R.id.mot_control_container).getVisibility());

        // An empty id, a non-hex id and 80000000 (above the int range) each send nothing. 7fff0010
        // goes out in decimal: 0x7fff0000 is 2147418112, plus 16 gives 2147418128.
        assertSent(socket, "servo_exec,start_motion,2147418128,1", () -> {
            for (String bad : new String[] {"", "zz", "80000000"}) {
                ((EditText) panel.findViewById(R.id.StartMotionId_editText)).setText(bad);
                panel.findViewById(R.id.exec_startMotion_button).performClick();
            }
            ((EditText) panel.findViewById(R.id.StartMotionId_editText)).setText("7fff0010");
            ((CheckBox) panel.findViewById(R.id.StartMotionMotionOnCheckBox)).setChecked(true);
            panel.findViewById(R.id.exec_startMotion_button).performClick();
        });
        ((CheckBox) panel.findViewById(R.id.StartMotionMotionOnCheckBox)).setChecked(false);
        // The seven preset buttons send these ids in order, each with motion off because the box
        // was just unchecked.
        int[] presets = {R.id.button, R.id.button2, R.id.button3, R.id.button4, R.id.button5, R.id.button6, R.id.button7};
        int[] ids = {0, 0x7fff0001, 0x7fff0002, 0x7fff0003, 0x7fff0004, 0x7fff0005, 1};
        for (int i = 0; i < presets.length; i++) {
            int preset = presets[i];
            assertSent(socket, "servo_exec,start_motion," + ids[i] + ",0", () -> panel.findViewById(preset).performClick());
        }

        // Without DUMP this stop_all is dropped, so only the next one reaches the socket.
        phone.sendBroadcast(new Intent("servo_exec").putExtra("sub_command", "stop_all"));
        asAdb();
        assertSent(socket, "servo_exec,stop_all", () -> {
            phone.sendBroadcast(new Intent("servo_exec").putExtra("sub_command", "stop_all"));
            shadowOf(Looper.getMainLooper()).idle();
        });
        assertSent(socket, "start_scenario,s2", () -> {
            phone.sendBroadcast(new Intent("start_scenario").putExtra("key_scenario", "s2"));
            shadowOf(Looper.getMainLooper()).idle();
        });
    }
}
