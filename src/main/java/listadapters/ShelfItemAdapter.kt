/*
 * Follows the same flow as ActionItemAdapter with a richer card: title, owner name, formatted view
 * count and cover, plus a click that opens the video.
 */
package listadapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import cardholder.DetailCardHolder
import com.xx.blbl.R
import com.xx.blbl.model.video.VideoModel
import com.xx.blbl.ui.BaseListAdapter
import com.xx.blbl.ui.MainActivity
import com.xx.blbl.ui.openVideo
import image.ImageLoader
import listener.OnItemClickListener
import util.FormatUtils

/**
 * Lane strip of compact video cards (cover, title, owner, play count).
 */
class ShelfItemAdapter : BaseListAdapter() {
    init {
        hasFooter = false
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_video_card, parent, false)
        // The item is looked up by position only when the click happens; non-video items are
        // ignored.
        return DetailCardHolder(view, OnItemClickListener { v, position ->
            (getItem(position) as? VideoModel)?.let { openVideo(v?.context as? MainActivity, it) }
        }, null)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val video = getItem(position) as? VideoModel ?: return
        if (holder is DetailCardHolder) {
            holder.titleText.text = video.title
            // A missing owner sets null, which a TextView shows as empty text.
            holder.ownerText.text = video.owner?.name
            // Missing stats count as 0; e.g. 12345 views show as 1.2万 through formatCount.
            holder.statText.text = FormatUtils.formatCount(video.stat?.view ?: 0)
            ImageLoader.loadImage(video.pic, holder.thumbnail)
        }
    }
}
