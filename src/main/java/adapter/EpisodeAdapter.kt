/*
 * Builds the detail list of one videoModel, turning its pages into PlayListItem entries through
 * playList(). The header's play button and each page chip hand one such entry to clickListener.
 * The current entry is matched by cid against episodeId when episodeId is non-zero, otherwise
 * against the video's own cid. The page row nests a horizontal PageAdapter and the related row a
 * footerless VideoGridAdapter, and both are created anew on every bind.
 */
package adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.xx.blbl.R
import com.xx.blbl.model.video.VideoModel
import com.xx.blbl.ui.VideoGridAdapter
import com.xx.blbl.ui.view.WrapContentGirdLayoutManager
import java.io.Serializable
import util.FormatUtils

/**
 * One playable page or episode, handed to the player as "playListItem".
 */
class PlayListItem(
    var cid: Long = 0,
    var title: String = "",
    var pgc: Boolean = false,
    var epid: Long = 0,
    var index: String = ""
) : Serializable

/**
 * Video detail rows: 0 the header with the play button, 1 the pages, 2 the videos of [videoList] as
 * a grid of cards like the home grid's.
 */
class EpisodeAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var videoModel: VideoModel? = null
    var videoList: List<*>? = null
    var clickListener: ((PlayListItem) -> Unit)? = null
    var episodeId: Long = 0

    /** The pages of [videoModel], or the video itself when it has none. */
    fun playList(): List<PlayListItem> {
        val model = videoModel ?: return emptyList()
        val pages = model.pages
        // With no pages there is one entry for the video itself, marked pgc when epid is non-zero;
        // for example, epid 42 yields PlayListItem(cid, title, true, 42).
        if (pages.isNullOrEmpty()) return listOf(PlayListItem(model.cid, model.title, model.epid != 0L, model.epid))
        // Page entries keep pgc false and epid 0; when there is exactly one page, its part name is
        // replaced by the video title.
        return pages.map { PlayListItem(it.cid, if (pages.size == 1) model.title else it.part, false) }
    }

    /**
     * There are 0 rows until videoModel is set, then the header and pages, plus the related row
     * only when videoList has items.
     */
    override fun getItemCount(): Int = if (videoModel == null) 0 else if (videoList.isNullOrEmpty()) 2 else 3

    override fun getItemViewType(position: Int): Int = minOf(position, 2)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            0 -> object : RecyclerView.ViewHolder(inflater.inflate(R.layout.item_detail_header, parent, false)) {}
            1 -> {
                val view = inflater.inflate(R.layout.item_detail_pages, parent, false)
                view.findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
                    LinearLayoutManager(parent.context, LinearLayoutManager.HORIZONTAL, false)
                object : RecyclerView.ViewHolder(view) {}
            }
            else -> {
                val view = inflater.inflate(R.layout.item_detail_pages, parent, false)
                // The related row reuses the pages layout and only swaps the layout manager for
                // WrapContentGirdLayoutManager.
                view.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = WrapContentGirdLayoutManager(4)
                object : RecyclerView.ViewHolder(view) {}
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val model = videoModel ?: return
        val view = holder.itemView
        // The list is recomputed on every bind and is never empty here, because with videoModel
        // set playList() returns at least one entry.
        val items = playList()
        val current = if (episodeId != 0L) episodeId else model.cid
        when (position) {
            0 -> {
                view.findViewById<TextView>(R.id.text_title).text = model.title
                view.findViewById<TextView>(R.id.text_sub_title).text =
                    String.format("%s · %s", model.owner?.name ?: "", FormatUtils.formatDate(model.pubdate))
                view.findViewById<TextView>(R.id.text_info).text = view.context.getString(
                    R.string.video_stat, FormatUtils.formatCount(model.stat?.view ?: 0), FormatUtils.formatCount(model.stat?.danmaku ?: 0)
                )
                view.findViewById<TextView>(R.id.text_desc).text = model.desc
                val play = view.findViewById<TextView>(R.id.button_play)
                play.text = if (model.progress > 0) view.context.getString(R.string.continue_watch_at, FormatUtils.formatDuration(model.progress))
                else view.context.getString(R.string.play)
                play.setOnClickListener {
                    (items.firstOrNull { it.cid == current } ?: items.firstOrNull())?.let { clickListener?.invoke(it) }
                }
            }
            1 -> {
                view.findViewById<TextView>(R.id.text_title).text = view.context.getString(R.string.video_pages, items.size)
                // A new PageAdapter per bind fixes items and current, so a changed episodeId shows
                // only after row 1 is rebound.
                view.findViewById<RecyclerView>(R.id.recyclerView).adapter = PageAdapter(items, current)
            }
            else -> {
                view.findViewById<TextView>(R.id.text_title).setText(R.string.related_video)
                view.findViewById<RecyclerView>(R.id.recyclerView).adapter =
                    VideoGridAdapter().apply { hasFooter = false; setItems(videoList ?: emptyList()) }
            }
        }
    }

    /**
     * PageAdapter is inner, so page clicks read the outer clickListener as it stands when the
     * click happens.
     */
    private inner class PageAdapter(val items: List<PlayListItem>, val current: Long) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount(): Int = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_page, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]
            // The root of item_page must be a TextView, or this cast throws.
            val text = holder.itemView as TextView
            text.text = item.title
            // Marks the entry whose cid equals current as selected.
            text.isSelected = item.cid == current
            text.setOnClickListener { clickListener?.invoke(item) }
        }
    }
}
