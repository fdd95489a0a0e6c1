/*
 * Gives the current display size in pixels, read from the activity's resources on each call.
 */
package screen

import android.app.Activity

object ScreenInfo {
    fun getScreenWidth(activity: Activity): Int = activity.resources.displayMetrics.widthPixels

    fun getScreenHeight(activity: Activity): Int = activity.resources.displayMetrics.heightPixels
}
