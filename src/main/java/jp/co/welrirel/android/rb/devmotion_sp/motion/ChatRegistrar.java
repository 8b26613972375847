/*
 * Broadcasts the chat register and unregister intents, and only on the device RobotDeviceCheck
 * identifies as the robot. On any other device both calls do nothing, so callers don't need to
 * check first.
 */
package jp.co.welrirel.android.rb.devmotion_sp.motion;

import android.content.Context;
import android.content.Intent;

import jp.co.welrirel.android.rb.devmotion_sp.common.RobotDeviceCheck;

public class ChatRegistrar {
   public static void registerChat(Context context) {
      if(RobotDeviceCheck.isRobotDevice(context)) {
         context.sendBroadcast(new Intent("jp.co.welrirel.android.rb.chat.hvml.regist"));
      }

   }

   public static void unregisterChat(Context context) {
      if(RobotDeviceCheck.isRobotDevice(context)) {
         context.sendBroadcast(new Intent("jp.co.welrirel.android.rb.chat.hvml.unregist"));
      }

   }
}
