/*
 * Wraps the runtime-permission calls for the one location permission the app needs, and opens the
 * system settings pages. Every method except isMarshmallowOrLater uses APIs from Android M, so
 * callers check that first.
 */
package jp.co.welrirel.android.rb.devmotion_sp;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

public class PermissionHelper {

    private static String[] permissions = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
    };

    public static boolean isMarshmallowOrLater() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean shouldShowPermissionRationale(Activity activity) {
        // True if any listed permission would get a rationale. The loop doesn't stop early, but
        // the result is the same.
        boolean showOption = false;
        for(String permission: permissions){
            if(activity.shouldShowRequestPermissionRationale(permission)){
                showOption = true;
            }
        }
        return showOption;
    }

    /**
     * 必要なパーミッションに未許可のものが存在するか

     **/
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean hasMissingPermission(Context context) {
        boolean hasMissingPermission = false;
        for(String permission : permissions) {
            if ( context.checkSelfPermission( permission )
                    != android.content.pm.PackageManager.PERMISSION_GRANTED ) {
                hasMissingPermission = true;
                break;
            }
        }
        return hasMissingPermission;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static void requestPermission(Activity activity) {
        // Request code 0 is not checked by MainActivity's result handler; results for all listed
        // permissions arrive together.
        activity.requestPermissions(permissions, 0);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static void openWriteSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        intent.setData( Uri.parse( "package:" + context.getPackageName() ) );
        // The caller passes an application context, which is not an activity, so the new-task flag
        // is needed to start the screen.
        intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        context.startActivity( intent );
    }
}
