/*
 * Builds a text list row holder that exposes title and subtitle views. Its root view sends clicks
 * to the click listener and long clicks to the long-click listener, each wrapped with this holder,
 * and sends key presses to a KeepFocusInRecyclerOnKeyListener.
 */
package listholder

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import click.IndexedClickListener
import com.xx.blbl.ui.view.KeepFocusInRecyclerOnKeyListener
import listener.OnItemClickListener
import listener.OnItemLongClickListener

class TextItemHolder(
    view: View,
    onItemClickListener: OnItemClickListener,
    onItemLongClickListener: OnItemLongClickListener
) : RecyclerView.ViewHolder(
    view
) {
    val titleText: AppCompatTextView = view.findViewById(com.xx.blbl.R.id.itemTitle)
    val subtitleText: AppCompatTextView = view.findViewById(com.xx.blbl.R.id.subtitleText)

    companion object {
        const val VIEW_TYPE = 0
    }

    init {
        val root: View = view.findViewById(com.xx.blbl.R.id.root)
        root.setOnClickListener(
            IndexedClickListener(onItemClickListener, this)
        )
        // Both listeners are non-null parameters, so every row gets a long-click handler.
        root.setOnLongClickListener(
            LongClickWrapper(onItemLongClickListener, this)
        )
        root.setOnKeyListener(
            KeepFocusInRecyclerOnKeyListener()
        )
    }
}
