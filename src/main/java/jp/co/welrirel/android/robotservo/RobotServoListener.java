package jp.co.welrirel.android.robotservo;

/**
 * Client-side callbacks; RobotServoManager forwards each binder callback to one of these.
 */
public interface RobotServoListener {
	/**
	 * Called when a servo motion finishes.
	 */
	void onFinishMotion();

	/**
	 * Receives the start of a speech.
	 *
	 * @param speech_id speech ID.
	 */
	void onStartSpeech(int speech_id);

	/**
	 * Receives a servo event.
	 */
	void onServoEvent(ServoEvent event);
}
