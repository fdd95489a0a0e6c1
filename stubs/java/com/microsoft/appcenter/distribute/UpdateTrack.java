// Stand-in for the retired App Center Distribute service: the update track constant.
package com.microsoft.appcenter.distribute;

public final class UpdateTrack {
    public static final int PUBLIC = 1;
}
