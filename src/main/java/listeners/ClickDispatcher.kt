package listeners

import android.view.View
import app.viewholder.ActionViewHolder

/**
 * The "more" button of a lane: hands the lane's position to its adapter's moreClickListener. The
 * second argument names the listener kind and does not change the behaviour.
 */
class ClickDispatcher(val holder: ActionViewHolder, val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        holder.adapter.moreClickListener?.onClick(v, holder.bindingAdapterPosition)
    }
}
