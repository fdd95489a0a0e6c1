/*
 * A fun interface, so adapters can pass a lambda that receives the clicked view and its position.
 */
package listener

import android.view.View

fun interface OnItemClickListener {
    fun onClick(view: View?, position: Int)
}
