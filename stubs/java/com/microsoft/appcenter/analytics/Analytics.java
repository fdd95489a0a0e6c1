// Stand-in for the retired App Center Analytics service: there is nowhere to send events, so pause and resume have nothing to do.
package com.microsoft.appcenter.analytics;

public final class Analytics {
    public static void resume() {
    }

    public static void pause() {
    }
}
