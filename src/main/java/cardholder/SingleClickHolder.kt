/*
 * Builds a minimal card holder that keeps only the cover and title views and hides the subtitle
 * once at construction. Clicks on the root view go to the given listener together with this
 * holder, while key presses go to a KeepFocusInRecyclerOnKeyListener.
 */
package cardholder

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import click.IndexedClickListener
import com.xx.blbl.ui.view.KeepFocusInRecyclerOnKeyListener
import listener.OnItemClickListener

class SingleClickHolder(
    view: View,
    onItemClickListener: OnItemClickListener
) : RecyclerView.ViewHolder(
    view
) {
    val thumbnail: AppCompatImageView = view.findViewById(com.xx.blbl.R.id.coverImage)
    val titleText: AppCompatTextView = view.findViewById(com.xx.blbl.R.id.titleText)

    companion object {
        const val VIEW_TYPE = 0
    }

    init {
        view.findViewById<AppCompatTextView>(com.xx.blbl.R.id.subtitleText).visibility = View.GONE
        val root = view.findViewById<View>(com.xx.blbl.R.id.root)
        root.setOnClickListener(
            IndexedClickListener(onItemClickListener, this)
        )
        root.setOnKeyListener(
            KeepFocusInRecyclerOnKeyListener()
        )
    }
}
