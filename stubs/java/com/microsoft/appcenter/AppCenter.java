// Stand-in for the retired App Center SDK entry point: starts the named services.
package com.microsoft.appcenter;

import android.app.Application;

import com.microsoft.appcenter.distribute.Distribute;

public final class AppCenter {
    // Log level of the SDK; the stand-in writes no log.
    public static void setLogLevel(int logLevel) {
    }

    public static void start(Application application, Class<?>... services) {
        for (Class<?> service : services) {
            if (service == Distribute.class) {
                Distribute.getInstance().onStarted(application);
            }
        }
    }
}
