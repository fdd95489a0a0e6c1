package adapters

import android.view.View
import com.xx.blbl.ui.VideoGridAdapter

/**
 * Video grid of search results. While enabled is false (the first page is loading) clicks are
 * ignored.
 */
class ResultGridAdapter : VideoGridAdapter() {
    var enabled: Boolean = true

    // null empties the grid
    @JvmName("setNullableItems")
    fun setItems(list: List<*>?) {
        super.setItems(list ?: emptyList<Any?>())
    }

    override fun onItemClick(view: View?, position: Int) {
        if (enabled) super.onItemClick(view, position)
    }
}
