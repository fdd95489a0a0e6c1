/*
 * Lists a series from detail: a header row, then episode i of detail.episodes at position i + 1.
 * The header's play button and each whole episode row report their adapter position to
 * itemClickListener. The listener tells them apart by position 0 versus the rest.
 */
package adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.xx.blbl.R
import com.xx.blbl.model.series.EpisodesDetailModel
import listener.OnItemClickListener
import util.FormatUtils

/**
 * Series rows: 0 the header with the progress and its play button, then one row per episode. A click
 * goes to [itemClickListener] with the row's position.
 */
class EpisodeAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    @JvmField
    var detail: EpisodesDetailModel? = null

    @JvmField
    var itemClickListener: OnItemClickListener? = null

    /**
     * There are 0 rows without detail, otherwise one header plus the episodes; 12 episodes give 13
     * rows, and null episodes give 1.
     */
    override fun getItemCount(): Int = detail?.let { 1 + (it.episodes?.size ?: 0) } ?: 0

    override fun getItemViewType(position: Int): Int = if (position == 0) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = if (viewType == 0) R.layout.item_detail_header else R.layout.item_text_row
        val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
        val holder = object : RecyclerView.ViewHolder(view) {}
        // On the header, only the play button reports position 0; the rest of the header is not
        // clickable through this listener.
        val clickView = if (viewType == 0) view.findViewById<View>(R.id.button_play) else view
        clickView.setOnClickListener {
            val position = holder.bindingAdapterPosition
            if (position != RecyclerView.NO_POSITION) itemClickListener?.onClick(it, position)
        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val detail = detail ?: return
        val view = holder.itemView
        val context = view.context
        if (position == 0) {
            val progress = detail.user_status?.progress
            view.findViewById<TextView>(R.id.text_title).text = detail.title
            view.findViewById<TextView>(R.id.text_sub_title).text = detail.season_title
            // A last_ep_id of 0 counts as no progress, so the info line is blanked and the button
            // reads play.
            view.findViewById<TextView>(R.id.text_info).text = if (progress != null && progress.last_ep_id != 0L)
                context.getString(R.string.series_progress, progress.last_ep_index ?: "", FormatUtils.formatDuration(progress.last_time))
            else ""
            view.findViewById<TextView>(R.id.text_desc).text = detail.evaluate
            view.findViewById<TextView>(R.id.button_play).setText(
                if (progress != null && progress.last_ep_id != 0L) R.string.continue_watch else R.string.play
            )
        } else {
            // getOrNull returns early if episodes shrank, leaving the row's old text in place.
            val episode = detail.episodes?.getOrNull(position - 1) ?: return
            view.findViewById<TextView>(R.id.itemTitle).text = "${episode.title} ${episode.long_title}".trim()
            // Duration is in milliseconds, so 1425000 becomes 1425 seconds before formatting.
            view.findViewById<TextView>(R.id.subtitleText).text = FormatUtils.formatDuration(episode.duration / 1000)
        }
    }
}
