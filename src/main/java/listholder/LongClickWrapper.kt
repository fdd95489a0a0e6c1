package listholder

import android.view.View
import androidx.core.view.t_2
import androidx.recyclerview.widget.RecyclerView

class LongClickWrapper(
    val listener: t_2,
    val holder: RecyclerView.ViewHolder
) : View.OnLongClickListener {
    override fun onLongClick(v: View?): Boolean {
        val position = holder.bindingAdapterPosition
        return position != RecyclerView.NO_POSITION && listener.onLongClick(v, position)
    }
}
