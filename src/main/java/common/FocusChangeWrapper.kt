/*
 * Forwards a view's focus changes to an item listener, together with the holder's adapter position
 * as read when the event fires.
 */
package common

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import listener.OnItemFocusListener

/**
 * Reports focus changes with the holder's current position.
 */
class FocusChangeWrapper(
    val listener: OnItemFocusListener,
    val holder: RecyclerView.ViewHolder
) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        val position = holder.bindingAdapterPosition
        // While the holder has no adapter position, for example after its item was removed,
        // nothing is reported.
        if (position != RecyclerView.NO_POSITION) {
            listener.onItemFocus(v, position, hasFocus)
        }
    }
}
