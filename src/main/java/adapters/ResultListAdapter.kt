/*
 * Binds BaseListAdapter's items into TextItemHolder rows of two shapes, chosen by runtime type. A
 * VideoModel shows its title plus owner and play count. Anything else shows its toString() with
 * the subtitle hidden. onItemClick repeats the type test, opening a video in MainActivity or
 * handing other positions to clickListener.
 */
package adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.xx.blbl.R
import com.xx.blbl.model.video.VideoModel
import com.xx.blbl.ui.BaseListAdapter
import com.xx.blbl.ui.MainActivity
import com.xx.blbl.ui.openVideo
import listener.OnItemClickListener
import listener.OnItemLongClickListener
import listholder.TextItemHolder
import util.FormatUtils

/**
 * Text rows: videos of a sorted search (title, owner and plays; a click opens the video) or plain
 * words such as hot words and suggestions (a click goes to clickListener).
 */
class ResultListAdapter : BaseListAdapter() {
    var clickListener: OnItemClickListener? = null

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_text_row, parent, false)
        return TextItemHolder(view, OnItemClickListener { v, position -> onItemClick(v, position) },
            OnItemLongClickListener { _, _ -> false })
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Holders of other types are left unbound here.
        if (holder !is TextItemHolder) return
        val item = getItem(position)
        if (item is VideoModel) {
            holder.titleText.text = item.title
            holder.subtitleText.text = String.format("%s · %s", item.owner?.name ?: "",
                FormatUtils.formatCount(item.stat?.view ?: 0))
            // Visibility is set in both branches because holders move between video rows and word
            // rows.
            holder.subtitleText.visibility = View.VISIBLE
        } else {
            // A null item shows empty text.
            holder.titleText.text = item?.toString() ?: ""
            holder.subtitleText.visibility = View.GONE
        }
    }

    fun onItemClick(view: View?, position: Int) {
        val item = getItem(position)
        if (item is VideoModel) {
            // A context that is not a MainActivity reaches openVideo as null.
            openVideo(view?.context as? MainActivity, item)
        } else {
            clickListener?.onClick(view, position)
        }
    }
}
