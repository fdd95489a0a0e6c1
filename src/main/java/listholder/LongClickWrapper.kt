/*
 * Adapts an item long-click listener to a view and passes the holder's position at press time.
 */
package listholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import listener.OnItemLongClickListener

class LongClickWrapper(
    val listener: OnItemLongClickListener,
    val holder: RecyclerView.ViewHolder
) : View.OnLongClickListener {
    override fun onLongClick(v: View?): Boolean {
        val position = holder.bindingAdapterPosition
        // With no position the listener is not called, and false leaves the press unconsumed.
        return position != RecyclerView.NO_POSITION && listener.onLongClick(v, position)
    }
}
