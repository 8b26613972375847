/*
 * Hosts one screen whose container shows a mode list, a motion-process (server) view or a
 * motion-control (client) view, chosen from robot detection and a Bluetooth handshake. onCreate
 * detects the robot, opens the servo client there and hooks messageListener to the chat handler.
 * onStart turns Bluetooth on, or asks the user to, and then starts the chat. On connect the
 * handshake runs, and on success onModeChanged picks the view; a lost link returns to the mode
 * list. connectionState ties these steps together, and each onResume rechecks the location
 * permission through PermissionHelper and its dialogs.
 */
package jp.co.welrirel.android.rb.devmotion_sp;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import jp.co.welrirel.android.rb.devmotion_sp.bluetooth.BtConnection;
import jp.co.welrirel.android.rb.devmotion_sp.bluetooth.BtServiceProvider;
import jp.co.welrirel.android.rb.devmotion_sp.bluetooth.ChatHandler;
import jp.co.welrirel.android.rb.devmotion_sp.bluetooth.DeviceListFragment;
import jp.co.welrirel.android.rb.devmotion_sp.bluetooth.HandshakeManager;
import jp.co.welrirel.android.rb.devmotion_sp.common.RobotDeviceCheck;
import jp.co.welrirel.android.rb.devmotion_sp.control.ServoClient;
import jp.co.welrirel.android.rb.devmotion_sp.motion.MotionControlFragment;
import jp.co.welrirel.android.rb.devmotion_sp.motion.MotionProcessFragment;
import jp.co.welrirel.android.rb.devmotion_sp.motion.ServoControllerProvider;

/**
 * Subclasses change start-up through skipsBluetooth and startInitialMode. The show*Fragment
 * methods are final, so the connectionState bookkeeping stays with them.
 */
public class MainActivity extends AppCompatActivity implements BtServiceProvider, DeviceListFragment.AdbModeListener, ServoControllerProvider {

    /**
     * Stays null when skipsBluetooth returns true, and getBluetoothAdapter then hands null to
     * fragments.
     */
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Created lazily by startBluetoothChat, then stopped and cleared in onDestroy; it is null
     * until Bluetooth is on.
     */
    private BtConnection chatService;
    /**
     * Built with the activity, so it exists before the connection it is handed to. messageListener
     * is added to it in onCreate, and all listeners are removed in onDestroy.
     */
    private final ChatHandler messageDispatcher = new ChatHandler(this);
    /**
     * Only created when Bluetooth is used, so the chat callbacks and onDestroy check it for null.
     */
    private HandshakeManager handshake;

    private DeviceListFragment modeFragment;
    private MotionProcessFragment serverFragment;
    private MotionControlFragment clientFragment;

    /**
     * Non-null only on a detected robot, where onCreate connects it; it is released in onDestroy.
     */
    private ServoClient servoController = null;
    // 0: initial, 1: mode selection shown, 2: client side shown
    private int connectionState = 0;
    /**
     * Name shown in the title bar. While it is set, a repeated onConnected leaves the title alone;
     * onConnectionLost clears it.
     */
    private String connectedDevice = null;
    /**
     * Set once in onCreate. It decides whether the chat service starts, and which fragment the
     * mode list and the handshake lead to.
     */
    private boolean robotDetected = false;

    /**
     * Holds at most one permission dialog: each show method dismisses the previous one before
     * replacing it, and onDestroy dismisses any left open.
     */
    private AlertDialog permissionDialog = null;

    /**
     * Reads the flag that markPermissionRequested stores in private preferences; it is false until
     * a permission result has come back once.
     */
    private boolean isPermissionRequested() {
        SharedPreferences prefs = getSharedPreferences("dev_pref", MODE_PRIVATE);
        return prefs.getBoolean("requested", false);
    }

    private void markPermissionRequested() {
        SharedPreferences prefs = getSharedPreferences("dev_pref", MODE_PRIVATE);
        if (!prefs.getBoolean("requested", false)) {
            // Written only once; later calls find the flag already set and skip the edit.
            prefs.edit().putBoolean("requested", true).commit();
        }
    }

    private boolean hasMissingPermissions() {
        return PermissionHelper.hasMissingPermission(this.getApplicationContext());
    }

    private boolean shouldShowRationale() {
        return PermissionHelper.shouldShowPermissionRationale(this);
    }

    private void requestRuntimePermissions() {
        PermissionHelper.requestPermission(this);
    }

    /**
     * Receives chat events through messageDispatcher; it is registered in onCreate only when
     * Bluetooth is used.
     */
    private final ChatHandler.ChatListener messageListener = new ChatHandler.ChatListener(){
        @Override
        public void onConnected(String deviceName) {
            if (connectedDevice == null) {
                String title = getSupportActionBar().getTitle() + " (" + deviceName +")";
                getSupportActionBar().setTitle(title);
                connectedDevice = deviceName;
            }
            // The handshake is skipped once the client view is shown (state 2), so a reconnect
            // there sends nothing; in states 0 and 1 it starts sending.
            if (connectionState != 2 && handshake != null) {
                handshake.startSending();	// shakehand
            }
        }

        @Override
        public void onConnectionLost(String deviceName) {
            getSupportActionBar().setTitle(getString(R.string.app_name));
            connectedDevice = null;
            String msg = String.format(getString(R.string.bt_disconnected_device), deviceName);

            Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT).show();

            showModeFragment();	// Show mode select fragment.
        }

        @Override
        public void onStateChanged(int state) {
        }

        @Override
        public void onChatRead(String readMessage) {
            Log.d("ServoMotion", "activity onReceiveMsg :" + readMessage);

            // Every incoming message goes to the handshake first, which decides success or failure
            // and reports it to handshakeListener.
            if(handshake != null)
                handshake.onMessage(readMessage);

            if (connectionState == 2) {
            }
        }

        @Override
        public void onChatWritten(String writeMessage) {
        }
    };

    private final HandshakeManager.HandshakeCallback handshakeListener = new HandshakeManager.HandshakeCallback() {
        @Override
        public void onHandshakeSucceeded() {
            // Acts only while the mode list is shown (state 1). Example: on a robot,
            // onModeChanged(2) shows the server fragment and the state stays 1; elsewhere,
            // onModeChanged(1) shows the client fragment and sets the state to 2.
            if(connectionState == 1)
                onModeChanged(robotDetected ? 2 : 1);
        }

        @Override
        public void onHandshakeFailed() {
            Toast.makeText(MainActivity.this, "hand shake err!", Toast.LENGTH_SHORT).show();
            // A failed handshake ends the activity; onDestroy then stops the handshake and the
            // chat.
            MainActivity.this.finish();
        }
    };

    /**
     * Handles the first permission dialog. Before any request has come back, positive requests the
     * permissions directly. Afterwards it requests again only if the system would show a
     * rationale, that is, the user denied without blocking further prompts; otherwise it switches
     * to the settings dialog. Negative closes the activity.
     */
    private final DialogInterface.OnClickListener firstPermissionListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    boolean showRationale = false;
                    if (isPermissionRequested()) {
                        showRationale = shouldShowRationale();
                    } else {
                        showRationale = true;
                    }
                    if (showRationale) {
                        requestRuntimePermissions();
                    } else {
                        showAccessPermissionDialog();
                    }
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    MainActivity.this.finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Positive opens this app's details page in system settings, where a blocked permission can be
     * granted; onResume checks again when the user returns.
     */
    private final DialogInterface.OnClickListener accessPermissionListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    openAppSettings();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    MainActivity.this.finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Positive opens the system page for changing system settings for this app; negative closes
     * the activity.
     */
    private final DialogInterface.OnClickListener settingsListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    PermissionHelper.openWriteSettings(MainActivity.this.getApplicationContext());
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    MainActivity.this.finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Cancelling any permission dialog closes the activity, as its negative button does.
     */
    private final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            MainActivity.this.finish();
        }
    };

    /**
     * Creates the connection once and starts it only when its state is 0 and the device is a
     * robot. On other devices the connection object exists but is not started here.
     */
    private void startBluetoothChat() {

        if(chatService == null)
            chatService = new BtConnection(this.getApplicationContext(), messageDispatcher);

        if (chatService.getState() == 0) {
            if(robotDetected){
                Log.d("ServoMotion.BT", "start chat service");
                chatService.start();
            }
        }
    }

    private void checkPermissions() {
        // Runtime permissions exist only from Android M on, and PermissionHelper's checks call
        // M-only APIs, so older versions skip the whole check.
        if(PermissionHelper.isMarshmallowOrLater()) {
            if (this.hasMissingPermissions()) {
                this.showFirstPermissionDialog();
            }
        }
    }

    private void showFirstPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.Dev_Dialog_FirstPermisson_Title);
        builder.setMessage(R.string.Dev_Dialog_FirstPermisson_Message);
        builder.setPositiveButton(R.string.Dev_Dialog_FirstPermisson_Positive, this.firstPermissionListener);
        builder.setNegativeButton(R.string.Dev_Dialog_FirstPermisson_Negative, this.firstPermissionListener);
        builder.setOnCancelListener(this.cancelListener);

        if (permissionDialog != null) {
            permissionDialog.dismiss();
            permissionDialog = null;
        }
        permissionDialog = builder.create();
        permissionDialog.show();
    }

    private void showAccessPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.Dev_Dialog_AccessPermisson_Title);
        builder.setMessage(R.string.Dev_Dialog_AccessPermisson_Message);
        builder.setPositiveButton(R.string.Dev_Dialog_AccessPermisson_Positive, this.accessPermissionListener);
        builder.setNegativeButton(R.string.Dev_Dialog_AccessPermisson_Negative, this.accessPermissionListener);
        builder.setOnCancelListener(this.cancelListener);
        if (permissionDialog != null) {
            permissionDialog.dismiss();
            permissionDialog = null;
        }
        permissionDialog = builder.create();
        permissionDialog.show();
    }

    private void openAppSettings() {
        // Points the settings screen at this app with a package URI built from the package name.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", this.getPackageName(), null));
        this.startActivity(intent);
    }

    /**
     * deviceType 0 and 2 lead to the server view, and 1 leads to the client view; other values do
     * nothing. Only the client path changes connectionState.
     */
    public void onModeChanged(final int deviceType) {
        switch(deviceType){
            case 0:
            case 2:
            {
                Log.d("ServoMotion.BT", "server side. connected! ");
                showServerFragment();
                break;
            }
            case 1:
            {
                Log.d("ServoMotion.BT", "client side. connected! ");
                showClientFragment();
                break;
            }
            default:
                break;
        }
    }

    /**
     * replace drops whatever fragment the container held, so only one of the mode, server, client
     * or message fragments is shown at a time.
     */
    protected void showFragment(Fragment fragment){
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.mainFragmentContainer, fragment);
        transaction.commit();
    }

    /**
     * Subclasses return true to run without Bluetooth. onCreate then sets up no adapter, handshake
     * or listener, and onStart asks for nothing.
     */
    protected boolean skipsBluetooth(){
        return false;
    }

    /**
     * Called from onCreate on a fresh start only; subclasses override it to choose a different
     * first screen.
     */
    protected void startInitialMode() {
        showModeFragment();
    }

    protected boolean isRobotDetected(){
        return robotDetected;
    }

    protected final void showModeFragment(){
        // The mode list gets 2 on a robot and 1 elsewhere, the same codes the handshake later
        // passes to onModeChanged.
        int deviceType = robotDetected ? 2 : 1;
        modeFragment = DeviceListFragment.newInstance(deviceType);
        this.showFragment(modeFragment);
        connectionState = 1;
    }

    protected final void showClientFragment(){
        clientFragment = MotionControlFragment.create();
        this.showFragment(clientFragment);
        connectionState = 2;
    }

    /**
     * Unlike the other two show methods, this one leaves connectionState unchanged.
     */
    protected final void showServerFragment(){
        serverFragment = MotionProcessFragment.newInstance();
        this.showFragment(serverFragment);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the Bluetooth enable request sent from onStart; refusing it ends the
        // activity.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    startBluetoothChat();
                } else {
                    Log.e("ServoMotion", "bluetooth not enable");
                    Toast.makeText(this.getApplicationContext(), "bluetooth not enable", Toast.LENGTH_SHORT).show();
                    finish();
                }

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Context context = this.getApplicationContext();

        // Robot detection comes first because the servo client, the chat start and the fragment
        // choice all depend on it.
        this.robotDetected = RobotDeviceCheck.isRobotDevice(context);

        if(this.robotDetected){
            this.servoController = ServoClient.connect(context);
        }

        if(!skipsBluetooth()){
            this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // Without a Bluetooth adapter this mode can't run, so the activity ends before any
            // listener is added; the return keeps startInitialMode from running.
            if (this.bluetoothAdapter == null) {
                Log.e("ServoMotion", "bluetooth not supported on this device");
                finish();
                return;
            }

            this.handshake = new HandshakeManager(this, this.handshakeListener);

            Log.d("ServoMotion", "activity register event listener");
            messageDispatcher.addListener(messageListener);
        }

        // Only on a fresh start, so a fragment restored after recreation isn't replaced; its state
        // comes back with it.
        if (savedInstanceState == null) {
            this.startInitialMode();
        } else {
            // Restores the state so the handshake checks in the listeners behave as they did
            // before recreation.
            connectionState = savedInstanceState.getInt("connectionState");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("connectionState", connectionState);
    }

    @Override
    protected void onDestroy() {
        // Closes a permission dialog, stops the handshake, detaches listeners, stops the chat, then
        // releases the servo client.
        if (permissionDialog != null) {
            permissionDialog.dismiss();
            permissionDialog = null;
        }
        if(this.handshake != null){
            this.handshake.stopSending();
            this.handshake = null;
        }
        if(messageDispatcher != null) {
            messageDispatcher.removeListener(messageListener);
            messageDispatcher.clearListeners();
        }
        if(chatService != null) {
            chatService.stop();
            chatService = null;
        }

        this.bluetoothAdapter = null;

        if(this.servoController != null) {
            this.servoController.release();
        }

        this.servoController = null;

        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array comes back when the request is interrupted; it is ignored and sets
        // no flag.
        if (grantResults != null && grantResults.length > 0) {
            markPermissionRequested();
            // Stops at the first denied permission, so only one dialog is shown. Because the flag
            // was just set, the choice here rests on shouldShowRationale: true brings back the
            // first dialog, and false brings the settings dialog.
            for (int i = 0; i < grantResults.length; i++) {
                if(grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    boolean showRationale = false;
                    if (isPermissionRequested()) {
                        showRationale = shouldShowRationale();
                    } else {
                        showRationale = true;
                    }
                    if (showRationale) {
                        showFirstPermissionDialog();
                    } else {
                        showAccessPermissionDialog();
                    }
                    break;
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the settings screen or a permission prompt
        // checks again and shows a dialog while any permission is still missing.
        this.checkPermissions();
    }

    @Override
    protected void onStart() {
        super.onStart();

        if(!skipsBluetooth()){
            // enable bluetooth
            if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                // onStart runs on each return to the foreground. startBluetoothChat reuses the
                // connection and starts it only when its state is 0.
                startBluetoothChat();
            } else {
                // When Bluetooth is off, the system enable prompt is shown; its answer arrives in
                // onActivityResult under request code 1.
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableIntent, 1);
            }
        }
    }

    /**
     * Null when skipsBluetooth is true.
     */
    @Override
    public BluetoothAdapter getBluetoothAdapter() {
        return bluetoothAdapter;
    }

    @Override
    public BtConnection getConnection() {
        return this.chatService;
    }

    @Override
    public ChatHandler getChatHandler() {
        return this.messageDispatcher;
    }

    /**
     * Null on devices not detected as robots, and after onDestroy.
     */
    @Override
    public ServoClient getServoController() {
        return this.servoController;
    }

    @Override
    public void onAdbModeRequested() {
        // Stops the chat before switching to the server view; connectionState stays as it was.
        if(chatService != null)
            chatService.stop();
        this.showServerFragment();
    }

}
