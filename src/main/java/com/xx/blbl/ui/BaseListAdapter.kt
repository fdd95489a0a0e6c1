/*
 * Base RecyclerView adapter that keeps its rows in an untyped item list and, while hasFooter is
 * set, adds one loading row after them. Subclasses build only item view holders, because
 * onCreateViewHolder handles the footer type itself. getItem returns null for the footer position.
 * setItems replaces all rows and clears the remembered focus, while appendItems adds rows at the
 * end.
 */
package com.xx.blbl.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.xx.blbl.R

abstract class BaseListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    @JvmField
    val items = ArrayList<Any?>()
    val footerViewType = 123456
    @JvmField
    var hasFooter = true
    @JvmField
    var focusedView: View? = null
    @JvmField
    var lastFocusedPosition: Int = -1
    abstract fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder
    open fun setItems(list: List<Any?>) {
        val oldSize = itemCount
        focusedView = null
        lastFocusedPosition = -1
        items.clear()
        // oldSize counts the footer row, so the removal notice covers it, and the insert count
        // from itemCount adds it back.
        notifyItemRangeRemoved(0, oldSize)
        items.addAll(list)
        notifyItemRangeInserted(0, itemCount)
    }

    fun appendItems(list: List<Any?>) {
        val oldSize = items.size
        items.addAll(list)
        if (list.size == 1) {
            notifyItemInserted(oldSize)
        }
        else {
            notifyItemRangeInserted(oldSize, list.size)
        }
    }

    fun getItem(position: Int): Any? {
        return if (position in 0 ..< items.size) items[position] else null
    }

    fun requestFocusOnView() {
        focusedView?.requestFocus()
    }

    // One extra row after the items holds the footer
    final override fun getItemCount(): Int {
        return if (hasFooter) items.size + 1 else items.size
    }

    /**
     * The footer sits at position items.size, so with 3 items it is at position 3. Other rows use
     * the default type 0, which must stay different from footerViewType.
     */
    override fun getItemViewType(position: Int): Int {
        if (position == items.size && hasFooter) {
            return footerViewType
        }
        return super.getItemViewType(position)
    }


    final override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        if (viewType == footerViewType) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.view_loading, parent, false)
            viewHolder = FooterViewHolder(view)
        }
        else {
            viewHolder = onCreateItemViewHolder(parent, viewType)
        }
        return viewHolder
    }
}
