package jp.co.welrirel.android.rb.devmotion_sp;

import jp.co.welrirel.android.rb.devmotion_sp.common.MessageFragment;

/**
A MainActivity that doesn't use Bluetooth as the control channel.
*/
public class AdbActivity extends MainActivity {

	/**
	 * Returning true makes MainActivity skip the Bluetooth adapter, the handshake and the chat
	 * service in onCreate and onStart.
	 */
	@Override
	protected boolean skipsBluetooth() {
		return true;
	}

	/**
	Shows the server fragment on a robot; elsewhere tells the user that adb mode isn't supported.
	*/
	@Override
	protected void startInitialMode() {
		if(this.isRobotDetected()) {
			this.showServerFragment();
		} else {
			this.showNotSupportedMessage();
		}
	}

	/**
	 * Only shows the not-supported message; nothing Bluetooth-related starts here.
	 */
	private void showNotSupportedMessage() {
		this.showFragment(
			MessageFragment.newInstance(
				getString(R.string.msg_adb_mode_not_supported)
			)
		);
	}

}
