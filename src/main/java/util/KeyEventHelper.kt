package util

import android.content.Context
import android.widget.Toast

/**
 * 提示消息；duration 0 为短，1 为长。
 */
object KeyEventHelper {
    @JvmStatic
    fun showToast(duration: Int, context: Context, text: String) {
        Toast.makeText(context, text, duration).show()
    }

    @JvmStatic
    fun showMessage(duration: Int, context: Context, text: String) {
        showToast(duration, context, text)
    }
}
