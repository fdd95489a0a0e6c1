// Stand-in for the retired App Center SDK entry point: starts the named services.
package s4;

import android.app.Application;

import com.microsoft.appcenter.distribute.Distribute;

public final class e {
    // Log level of the SDK; the stand-in writes no log.
    public static void f() {
    }

    public static void g(Application application, Class<?>... services) {
        for (Class<?> service : services) {
            if (service == Distribute.class) {
                Distribute.getInstance().onStarted(application);
            }
        }
    }
}
