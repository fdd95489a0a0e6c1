package listeners

import android.view.View
import app.viewholder.ActionViewHolder

/**
 * The "more" button of a lane: hands the lane's position to its adapter's moreClickListener.
 */
class ClickDispatcher(val holder: ActionViewHolder) : View.OnClickListener {
    override fun onClick(v: View?) {
        holder.adapter.moreClickListener?.onClick(v, holder.bindingAdapterPosition)
    }
}
