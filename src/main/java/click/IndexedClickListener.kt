/*
 * Forwards a view click to listener with the holder's adapter position read at click time,
 * dropping clicks while that position is NO_POSITION.
 */
package click

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import listener.OnItemClickListener

/**
 * Reports a click with the holder's current position.
 */
class IndexedClickListener(
    val listener: OnItemClickListener?,
    val holder: RecyclerView.ViewHolder
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val position = holder.bindingAdapterPosition
        if (position != RecyclerView.NO_POSITION) {
            listener?.onClick(v, position)
        }
    }
}
