// Stand-in for the retired App Center Distribute service: told the result of an update check.
package com.microsoft.appcenter.distribute;

import android.app.Activity;

public interface DistributeListener {
    void onNoReleaseAvailable(Activity activity);
}
