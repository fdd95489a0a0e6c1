/*
 * The callback FocusChangeWrapper calls with the view, its position and the focus flag.
 */
package listener

import android.view.View

fun interface OnItemFocusListener {
    fun onItemFocus(view: View, position: Int, hasFocus: Boolean)
}
