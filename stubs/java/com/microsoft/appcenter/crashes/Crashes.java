// Stand-in for the retired App Center Crashes service: named when App Center starts, reports nothing.
package com.microsoft.appcenter.crashes;

public final class Crashes {
}
