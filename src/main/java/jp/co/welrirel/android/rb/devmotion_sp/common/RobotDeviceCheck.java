/*
 * Reports whether Build.DEVICE exactly matches the robot_device_name string resource, comparing
 * case-sensitively.
 */
package jp.co.welrirel.android.rb.devmotion_sp.common;

import android.content.Context;
import android.os.Build;

import jp.co.welrirel.android.rb.devmotion_sp.R;

public class RobotDeviceCheck {
  public static final boolean isRobotDevice(Context context) {
    return Build.DEVICE.equals(context.getString(R.string.robot_device_name));
  }
}
