/*
 * Hands out a ServoClient to any holder of an implementing object.
 */
package jp.co.welrirel.android.rb.devmotion_sp.motion;

import jp.co.welrirel.android.rb.devmotion_sp.control.ServoClient;

public interface ServoControllerProvider {
   ServoClient getServoController();
}
