/*
 * The long-press callback for LongClickWrapper; returning true marks the press as consumed.
 */
package listener

import android.view.View

fun interface OnItemLongClickListener {
    fun onLongClick(view: View?, position: Int): Boolean
}
