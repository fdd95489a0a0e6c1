/*
 * Toast helpers that Java can call statically; showMessage simply forwards to showToast with the
 * same arguments.
 */
package util

import android.content.Context
import android.widget.Toast

/**
 * 提示消息；duration 为 Toast.LENGTH_SHORT 或 Toast.LENGTH_LONG。
 */
object ToastHelper {
    @JvmStatic
    fun showToast(duration: Int, context: Context, text: String) {
        Toast.makeText(context, text, duration).show()
    }

    @JvmStatic
    fun showMessage(duration: Int, context: Context, text: String) {
        showToast(duration, context, text)
    }
}
