/*
 * Shows SettingModel rows and reports taps by their position. setItems replaces the whole list and
 * redraws every row.
 */
package adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.xx.blbl.R
import com.xx.blbl.model.SettingModel
import listener.OnItemClickListener

/**
 * Rows of the settings screen: label on the left, value on the right. A click goes to
 * [clickListener] with the row's position.
 */
class SettingsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val items = ArrayList<SettingModel>()
    var clickListener: OnItemClickListener? = null

    /**
     * Copies the entries, so later changes to the passed list do not reach the adapter.
     */
    fun setItems(list: List<SettingModel>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_setting, parent, false)
        val holder = object : RecyclerView.ViewHolder(view) {}
        view.setOnClickListener {
            // The position is NO_POSITION while the row is being removed or is not yet laid out,
            // and such taps are dropped.
            val position = holder.bindingAdapterPosition
            if (position != RecyclerView.NO_POSITION) {
                clickListener?.onClick(it, position)
            }
        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        holder.itemView.findViewById<TextView>(R.id.text_title).text = item.title
        // A null info shows an empty value.
        holder.itemView.findViewById<TextView>(R.id.text_info).text = item.info
    }
}
