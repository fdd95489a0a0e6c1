/*
 * Builds a video card holder that exposes cover, title, owner icon, owner name and view count
 * views for binding. It wires the root view to the given click listener, a
 * KeepFocusInRecyclerOnKeyListener and, if supplied, a focus listener. It strips the card down by
 * hiding the danmaku count and duration views and fixing the title to one line.
 */
package cardholder

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import click.IndexedClickListener
import com.xx.blbl.ui.view.KeepFocusInRecyclerOnKeyListener
import common.FocusChangeWrapper
import listener.OnItemClickListener
import listener.OnItemFocusListener

class DetailCardHolder(
    view: View,
    onItemClick: OnItemClickListener,
    focusListener: OnItemFocusListener?
) : RecyclerView.ViewHolder(
    view
) {
    val thumbnail = view.findViewById<AppCompatImageView>(com.xx.blbl.R.id.coverImage)
    val titleText = view.findViewById<AppCompatTextView>(com.xx.blbl.R.id.titleText)
    val iconView = view.findViewById<AppCompatImageView>(com.xx.blbl.R.id.ownerIcon)
    val ownerText = view.findViewById<AppCompatTextView>(com.xx.blbl.R.id.ownerName)
    val statText = view.findViewById<AppCompatTextView>(com.xx.blbl.R.id.viewCountText)
    val rootView = view.findViewById<View>(com.xx.blbl.R.id.root)

    companion object {
        const val VIEW_TYPE = 0
    }

    init {
        // These three views are looked up only to be hidden once here, so they are kept as locals
        // rather than fields.
        val danmakuCountText = view.findViewById<AppCompatTextView>(com.xx.blbl.R.id.danmakuCountText)
        val durationIcon = view.findViewById<AppCompatImageView>(com.xx.blbl.R.id.durationIcon)
        val durationText = view.findViewById<AppCompatTextView>(com.xx.blbl.R.id.durationText)
        rootView.setOnClickListener(
            IndexedClickListener(onItemClick, this)
        )
        rootView.setOnKeyListener(
            KeepFocusInRecyclerOnKeyListener()
        )
        // With a null focusListener, no focus-change listener is installed at all.
        if (focusListener != null) {
            rootView.onFocusChangeListener =
                FocusChangeWrapper(focusListener, this)
        }
        danmakuCountText.visibility = View.GONE
        durationIcon.visibility = View.GONE
        titleText.maxLines = 1
        titleText.minLines = 1
        durationText.visibility = View.GONE
    }
}
