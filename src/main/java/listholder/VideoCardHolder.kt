/*
 * Builds a full video card holder. The constructor wires the root layout's click, key and optional
 * focus listeners and can shrink the title to a single line, while bindVideo fills the views from
 * a VideoModel. bindVideo writes the duration, owner line and stats, then takes the cover and
 * title from the bangumi entry when one is present and from the video otherwise. The badge icon
 * and duration icon are looked up but not touched by either path.
 */
package listholder

import android.util.TypedValue
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import click.IndexedClickListener
import com.xx.blbl.model.video.VideoModel
import com.xx.blbl.ui.view.KeepFocusInRecyclerOnKeyListener
import common.FocusChangeWrapper
import image.ImageLoader
import listener.OnItemClickListener
import listener.OnItemFocusListener
import util.FormatUtils

class VideoCardHolder(
    view: View,
    clickListener: OnItemClickListener?,
    forceSingleLineTitle: Boolean,
    focusListener: OnItemFocusListener?
) : RecyclerView.ViewHolder(
    view
) {
    val coverImage = view.findViewById<AppCompatImageView>(com.xx.blbl.R.id.coverImage)
    val titleText = view.findViewById<AppCompatTextView>(com.xx.blbl.R.id.titleText)
    val ownerIcon = view.findViewById<AppCompatImageView>(com.xx.blbl.R.id.ownerIcon)
    val ownerName = view.findViewById<AppCompatTextView>(com.xx.blbl.R.id.ownerName)
    val viewCountText = view.findViewById<AppCompatTextView>(com.xx.blbl.R.id.viewCountText)
    val badgeIcon = view.findViewById<AppCompatImageView>(com.xx.blbl.R.id.badgeIcon)
    val danmakuCountText = view.findViewById<AppCompatTextView>(com.xx.blbl.R.id.danmakuCountText)
    val durationIcon = view.findViewById<AppCompatImageView>(com.xx.blbl.R.id.durationIcon)
    val durationText = view.findViewById<AppCompatTextView>(com.xx.blbl.R.id.durationText)
    val rootLayout = view.findViewById<ConstraintLayout>(com.xx.blbl.R.id.root)

    /**
     * Every field is rewritten on each bind: when stat is null the stat texts are cleared.
     */
    fun bindVideo(video: VideoModel) {
        // The duration text is always set, but its visibility is not changed here.
        durationText.text = FormatUtils.formatDuration(video.duration)
        val owner = video.owner
        // With an owner, the line reads the owner name, a space, a middle dot, a space and the
        // formatted pubdate, and the icon is shown. Without one, the icon is hidden and only the
        // date remains, so a recycled holder does not keep a previous owner's icon.
        if (owner != null) {
            ownerName.text = String.format(
                "%s · %s",
                owner.name,
                FormatUtils.formatDate(video.pubdate)
            )
            ownerIcon.visibility = View.VISIBLE
        } else {
            ownerIcon.visibility = View.GONE
            ownerName.text = FormatUtils.formatDate(video.pubdate)
        }
        val stat = video.stat
        if (stat != null) {
            viewCountText.text = FormatUtils.formatCount(stat.view)
            danmakuCountText.text = FormatUtils.formatCount(
                stat.danmaku
            )
        } else {
            viewCountText.text = ""
            danmakuCountText.text = ""
        }
        // A non-null bangumi wins over the video: its long_title and cover replace title and pic.
        val bangumiModel = video.bangumi
        when (bangumiModel) {
            null -> {
                ImageLoader.loadImage(
                    video.pic,
                    coverImage
                )
                titleText.text = video.title
            }
            else -> {
                titleText.text = bangumiModel.long_title
                ImageLoader.loadImage(
                    bangumiModel.cover,
                    coverImage
                )
            }
        }
    }

    companion object {
        const val VIEW_TYPE = 0
    }

    init {
        // The click listener may be null; it is still wrapped together with this holder.
        rootLayout.setOnClickListener(
            IndexedClickListener(clickListener, this)
        )
        rootLayout.setOnKeyListener(
            KeepFocusInRecyclerOnKeyListener()
        )
        // getDimension returns pixels, so the size is set in pixels and not scaled twice; equal min
        // and max lines fix the title at one line.
        if (forceSingleLineTitle) {
            val titleSize = titleText.context.resources.getDimension(com.xx.blbl.R.dimen.listSmallTitleSize)
            titleText.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                titleSize
            )
            titleText.maxLines = 1
            titleText.minLines = 1
        }
        // A null focusListener leaves the root layout without a focus-change listener.
        if (focusListener != null) {
            rootLayout.onFocusChangeListener =
                FocusChangeWrapper(focusListener, this)
        }
    }
}
