package standin;

import android.os.IBinder;
import android.os.ServiceManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowServiceManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Host stand-in: a Robolectric shadow of android.os.ServiceManager that keeps what addService is
 * given and hands it back from getService, as the robot's service manager does. Robolectric's own
 * shadow drops addService; every other service still comes from it.
 */
@Implements(value = ServiceManager.class, isInAndroidSdk = false)
public class ShadowServiceManagerStandIn extends ShadowServiceManager {
    private static final Map<String, IBinder> added = new HashMap<>();

    @Implementation
    protected static synchronized void addService(String name, IBinder service) {
        added.put(name, service);
    }

    @Implementation
    protected static synchronized IBinder getService(String name) {
        IBinder service = added.get(name);
        return service != null ? service : ShadowServiceManager.getService(name);
    }

    /** Forgets what addService was given; Robolectric keeps this shadow's state between tests. */
    public static synchronized void reset() {
        added.clear();
    }
}
