/*
 * Binds video items to simple cards and opens the clicked video; items that are not a VideoModel
 * are neither bound nor opened.
 */
package listadapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import cardholder.SingleClickHolder
import com.xx.blbl.R
import com.xx.blbl.model.video.VideoModel
import com.xx.blbl.ui.BaseListAdapter
import com.xx.blbl.ui.MainActivity
import com.xx.blbl.ui.openVideo
import image.ImageLoader
import listener.OnItemClickListener

/**
 * Lane strip of cover-and-title cards; [moreClickListener] gets the lane's "more" button.
 */
class ActionItemAdapter : BaseListAdapter() {
    /**
     * ClickDispatcher reads this through the lane holder's adapter; while it is null, the "more"
     * click does nothing.
     */
    var moreClickListener: OnItemClickListener? = null

    init {
        hasFooter = false
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_simple_card, parent, false)
        // Looks the item up by the position the holder reports at click time; a context that is
        // not a MainActivity gives null to openVideo.
        return SingleClickHolder(view, OnItemClickListener { v, position ->
            (getItem(position) as? VideoModel)?.let { openVideo(v?.context as? MainActivity, it) }
        })
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A non-video item returns early and leaves the holder's views as they were.
        val video = getItem(position) as? VideoModel ?: return
        if (holder is SingleClickHolder) {
            holder.titleText.text = video.title
            ImageLoader.loadImage(video.pic, holder.thumbnail)
        }
    }
}
