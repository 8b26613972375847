/*
 * Runs its own launch test through JUnitCore, passing the device kind and the activity choice in
 * the launch.device and launch.activity properties. It exits with 0 only when nothing failed.
 * launch sets up the chosen activity with StandInServoService installed and Bluetooth on, then
 * prints the title, servo client, link state, visible texts, dialog, toast and finishing flag.
 */
package standin;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import jp.co.welrirel.android.rb.devmotion_sp.AdbActivity;
import jp.co.welrirel.android.rb.devmotion_sp.MainActivity;
import jp.co.welrirel.android.rb.devmotion_sp.R;

import static org.robolectric.Shadows.shadowOf;

/**
 * Host launcher, not part of the app: starts MainActivity (or AdbActivity) under Robolectric on a
 * phone or on the robot, with the stand-in servo service, and prints what the screen shows.
 * Usage: AppLauncher [phone|robot] [main|adb]
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    public static void main(String[] args) {
        System.setProperty("launch.device", args.length > 0 ? args[0] : "phone");
        System.setProperty("launch.activity", args.length > 1 ? args[1] : "main");
        boolean ok = true;
        for (Failure failure : JUnitCore.runClasses(AppLauncher.class).getFailures()) {
            System.out.println(failure.getTrace());
            ok = false;
        }
        System.exit(ok ? 0 : 1);
    }

    @Test
    public void launch() {
        StandInServoService.install();
        boolean robot = "robot".equals(System.getProperty("launch.device"));
        if (robot) {
            ShadowBuild.setDevice(RuntimeEnvironment.getApplication().getString(R.string.robot_device_name));
        }
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Class<? extends MainActivity> type =
                "adb".equals(System.getProperty("launch.activity")) ? AdbActivity.class : MainActivity.class;
        MainActivity activity = Robolectric.buildActivity(type).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        System.out.println("== " + type.getSimpleName() + " on a " + (robot ? "robot" : "phone"));
        System.out.println("title: " + activity.getSupportActionBar().getTitle());
        System.out.println("servo client: " + (activity.getServoController() != null ? "connected" : "none"));
        System.out.println("link state: " + (activity.getConnection() != null ? activity.getConnection().getState() : "none"));
        Fragment screen = activity.getSupportFragmentManager().findFragmentById(R.id.mainFragmentContainer);
        System.out.println("screen: " + (screen == null ? "none" : screen.getClass().getSimpleName()));
        if (screen != null && screen.getView() != null) {
            printTexts(screen.getView(), "  ");
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        System.out.println("finishing: " + activity.isFinishing());
    }

    private static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText().toString().replace("\n", " | "));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
