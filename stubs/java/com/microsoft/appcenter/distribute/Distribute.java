// Stand-in for the retired App Center Distribute service: no release can be fetched, so an update check tells the listener that none is available.
package com.microsoft.appcenter.distribute;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public final class Distribute implements Application.ActivityLifecycleCallbacks {
    private static Distribute instance;
    private DistributeListener listener;
    private Activity foreground;
    private Application application;
    private int updateTrack = UpdateTrack.PUBLIC;

    public static synchronized Distribute getInstance() {
        if (instance == null) {
            instance = new Distribute();
        }
        return instance;
    }

    public static void setUpdateTrack(int track) {
        getInstance().updateTrack = track;
    }

    public static void setListener(DistributeListener listener) {
        getInstance().listener = listener;
    }

    // Start-up switches of the service; the stand-in has nothing to switch.
    public static void G() {
    }

    public static void v() {
    }

    /** Called when App Center starts with this service: follows the activity in the foreground. */
    public void onStarted(Application app) {
        if (application != app) {
            application = app;
            foreground = null;
            app.registerActivityLifecycleCallbacks(this);
        }
    }

    /** Checks for an update on the main thread. */
    public static void checkForUpdate() {
        Distribute distribute = getInstance();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (distribute.listener != null && distribute.foreground != null) {
                distribute.listener.onNoReleaseAvailable(distribute.foreground);
            }
        });
    }

    @Override
    public void onActivityResumed(Activity activity) {
        foreground = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (foreground == activity) {
            foreground = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
