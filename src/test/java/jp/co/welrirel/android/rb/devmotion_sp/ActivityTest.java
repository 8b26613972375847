/*
 * Base for the activity tests. start() builds and sets up an activity of the given class, then
 * drains the main looper so posted work runs. It keeps the controller, so tearDown can pause, stop
 * and destroy that activity after each test.
 */
package jp.co.welrirel.android.rb.devmotion_sp;

import android.os.Looper;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/** Starts the app's activities as a user would; tearDown ends the one still running. */
abstract class ActivityTest {
    ActivityController<? extends MainActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
            controller = null;
        }
    }

    MainActivity start(Class<? extends MainActivity> type) {
        controller = Robolectric.buildActivity(type).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }
}
