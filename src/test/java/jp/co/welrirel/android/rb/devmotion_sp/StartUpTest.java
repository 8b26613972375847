/*
 * Starts MainActivity or AdbActivity as a phone, as a robot, or with no set-up at all, and checks
 * what appears first. The checks cover the screen fragment, title, button visibility, servo
 * client, link state, permission and Bluetooth dialogs, and finishing. Dialog buttons are clicked
 * on the shadow's latest alert dialog, and the main looper is idled after each click. Permission
 * results are injected by calling onRequestPermissionsResult directly. The text, visibility and
 * title helpers read from the fragment in the main container or from the shadow dialog.
 */
package jp.co.welrirel.android.rb.devmotion_sp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

import jp.co.welrirel.android.rb.devmotion_sp.bluetooth.DeviceListFragment;
import jp.co.welrirel.android.rb.devmotion_sp.common.MessageFragment;
import jp.co.welrirel.android.rb.devmotion_sp.motion.MotionProcessFragment;
import standin.StandInServoService;

import static jp.co.welrirel.android.rb.devmotion_sp.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1, 2 (the list), 3 (start and waiting screen) and 9: what the app shows when it starts. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest extends ActivityTest {
    private static String text(MainActivity activity, int id) {
        // Reads from whatever fragment is in the main container at the time of the call, so the
        // result follows any screen change.
        return ((TextView) screen(activity).getView().findViewById(id)).getText().toString();
    }

    private static int visibility(MainActivity activity, int id) {
        return screen(activity).getView().findViewById(id).getVisibility();
    }

    private static AlertDialog dialog() {
        // Returns null when no dialog has been shown, which the phone test relies on.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** A dialog button's click arrives through the main looper. */
    private static void click(int which) {
        dialog().getButton(which).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static String title(AlertDialog dialog) {
        return shadowOf(dialog).getTitle().toString();
    }

    private String string(int id) {
        // Expected texts come from the app's resources, so the assertions do not depend on their
        // wording.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void phoneShowsTheDeviceListInDiscoveryMode() {
        asPhone();
        MainActivity activity = start(MainActivity.class);

        assertTrue(screen(activity) instanceof DeviceListFragment);
        // Without a peer the title is the plain app name.
        assertEquals("DevMotion", activity.getSupportActionBar().getTitle());
        assertEquals(View.VISIBLE, visibility(activity, R.id.discover_button));
        assertEquals(View.GONE, visibility(activity, R.id.ensure_discover_button));
        // A phone has no servo client, its connection stays at state 0, and no dialog is shown.
        assertNull(activity.getServoController());
        assertEquals(0, activity.getConnection().getState());
        assertNull(dialog());
    }

    @Test
    public void robotConnectsTheServoListensAndShowsItsOwnName() {
        StandInServoService servo = asRobot();
        // The name and address are set before start so that the screen shows them.
        BluetoothAdapter.getDefaultAdapter().setName("rb-1");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress("00:11:22:33:44:55");
        MainActivity activity = start(MainActivity.class);

        assertNotNull(activity.getServoController());
        assertEquals(1, servo.callbacks.size());
        // The connection reaches state 1 only after the looper has run, so the test waits for it
        // before checking the waiting message.
        idleUntil(() -> activity.getConnection().getState() == 1);
        assertEquals(string(R.string.bt_contact_state_waiting), text(activity, R.id.msg_textView));
        assertEquals("rb-1", text(activity, R.id.bt_my_device_name_textView));
        assertEquals("00:11:22:33:44:55", text(activity, R.id.bt_my_device_address_textView));
        // The robot shows the button that makes it discoverable and hides the phone's discover
        // button.
        assertEquals(View.VISIBLE, visibility(activity, R.id.ensure_discover_button));
        assertEquals(View.GONE, visibility(activity, R.id.discover_button));
    }

    @Test
    public void adbActivityOnTheRobotShowsTheProcessScreenWithoutBluetooth() {
        asRobot();
        MainActivity activity = start(AdbActivity.class);

        // On the robot, AdbActivity has no connection and no adapter, yet the servo client exists.
        assertTrue(screen(activity) instanceof MotionProcessFragment);
        assertNull(activity.getConnection());
        assertNull(activity.getBluetoothAdapter());
        assertNotNull(activity.getServoController());
    }

    @Test
    public void adbActivityOnAPhoneSaysItIsNotSupported() {
        asPhone();
        MainActivity activity = start(AdbActivity.class);

        assertTrue(screen(activity) instanceof MessageFragment);
        // On a phone, AdbActivity shows only a message fragment with the not-supported text.
        assertEquals(string(R.string.msg_adb_mode_not_supported), text(activity, R.id.msg_textView));
    }

    @Test
    public void missingPermissionAsksFirstThenRequestsIt() {
        // asPhone is not called, so the location permission stays ungranted; Bluetooth is switched
        // on by hand instead.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        MainActivity activity = start(MainActivity.class);

        assertEquals(string(R.string.Dev_Dialog_FirstPermisson_Title), title(dialog()));
        click(DialogInterface.BUTTON_POSITIVE);
        // OK on the first dialog requests exactly ACCESS_COARSE_LOCATION.
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_COARSE_LOCATION},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void deniedPermissionAsksAgainWhileARationaleIsWantedElseSendsToSettings() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        MainActivity activity = start(MainActivity.class);
        String[] permissions = {Manifest.permission.ACCESS_COARSE_LOCATION};
        int[] denied = {PackageManager.PERMISSION_DENIED};
        PackageManager packageManager = activity.getPackageManager();

        // The rationale flag is set before the result is delivered, because the outcome depends on
        // it; with it true, a denial records requested in dev_pref and shows the first dialog
        // again.
        shadowOf(packageManager).setShouldShowRequestPermissionRationale(permissions[0], true);
        activity.onRequestPermissionsResult(0, permissions, denied);
        assertTrue(activity.getSharedPreferences("dev_pref", Activity.MODE_PRIVATE).getBoolean("requested", false));
        assertEquals(string(R.string.Dev_Dialog_FirstPermisson_Title), title(dialog()));

        // Asked once and no rationale wanted: the first dialog's OK leads to the settings dialog.
        shadowOf(packageManager).setShouldShowRequestPermissionRationale(permissions[0], false);
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(string(R.string.Dev_Dialog_AccessPermisson_Title), title(dialog()));

        // A later denial, still with no rationale wanted, shows the settings dialog again.
        activity.onRequestPermissionsResult(0, permissions, denied);
        assertEquals(string(R.string.Dev_Dialog_AccessPermisson_Title), title(dialog()));
        click(DialogInterface.BUTTON_POSITIVE);
        // The settings dialog's OK opens this package's application details settings and leaves
        // the activity running.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void permissionDialogsFinishOnNegativeOrCancel() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        MainActivity first = start(MainActivity.class);
        // Each part starts a fresh activity after tearDown; here the negative button on the first
        // dialog finishes the activity.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(first.isFinishing());
        tearDown();

        MainActivity cancelled = start(MainActivity.class);
        // Cancelling the dialog also finishes the activity, once the looper has run.
        dialog().cancel();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(cancelled.isFinishing());
        tearDown();

        MainActivity access = start(MainActivity.class);
        // With the rationale flag left unset, a denial leads straight to the settings dialog, and
        // its negative button finishes the activity too.
        access.onRequestPermissionsResult(0, new String[] {Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(string(R.string.Dev_Dialog_AccessPermisson_Title), title(dialog()));
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(access.isFinishing());
    }

    @Test
    public void bluetoothOffAsksToEnableItAndARefusalFinishes() {
        asRobot();
        // Bluetooth is turned off after asRobot, which had turned it on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        MainActivity robot = start(MainActivity.class);
        Intent request = shadowOf(robot).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
        // RESULT_OK on the enable request lets the connection go on to reach state 1.
        shadowOf(robot).receiveResult(request, Activity.RESULT_OK, null);
        idleUntil(() -> robot.getConnection().getState() == 1);
        tearDown();

        // The second start is still a robot with Bluetooth off, so it asks again; cancelling gives
        // the toast and finishes.
        MainActivity refused = start(MainActivity.class);
        shadowOf(refused).receiveResult(shadowOf(refused).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        assertEquals("bluetooth not enable", ShadowToast.getTextOfLatestToast());
        assertTrue(refused.isFinishing());
    }

    @Test
    public void noBluetoothAdapterFinishes() {
        asPhone();
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        // The activity is only created here, and it is already finishing after create.
        controller = Robolectric.buildActivity(MainActivity.class).create();
        assertTrue(controller.get().isFinishing());
        controller = null;
    }

    @Test
    public void discoverListsFoundDevicesAndHidesTheProgressWhenDone() {
        asPhone();
        MainActivity activity = start(MainActivity.class);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice found = peer("00:11:22:33:44:66", "robot-a");
        ListView list = screen(activity).getView().findViewById(R.id.discover_devices_listView);

        screen(activity).getView().findViewById(R.id.discover_button).performClick();
        // Clicking discover starts discovery and shows the progress bar and the discover message.
        assertTrue(adapter.isDiscovering());
        assertEquals(View.VISIBLE, visibility(activity, R.id.progressBar));
        assertEquals(string(R.string.bt_contact_state_discover), text(activity, R.id.msg_textView));

        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        idleUntil(() -> list.getAdapter().getCount() == 1);
        // Each found device is listed as its name, a newline and its address.
        assertEquals("robot-a\n00:11:22:33:44:66", list.getAdapter().getItem(0));

        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // When discovery finishes, the progress bar becomes INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, visibility(activity, R.id.progressBar));

        screen(activity).getView().findViewById(R.id.discover_button).performClick();
        // A new discovery empties the list before anything is found.
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void makeDiscoverableAsksFor300SecondsUnlessAlreadyDiscoverable() {
        asRobot();
        MainActivity activity = start(MainActivity.class);
        View button = screen(activity).getView().findViewById(R.id.ensure_discover_button);

        button.performClick();
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, request.getAction());
        // The request asks for 300 seconds of discoverability.
        assertEquals(300, request.getIntExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0));

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE);
        button.performClick();
        // Once the scan mode is connectable and discoverable, the click starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
