package adapter

import com.xx.blbl.ui.VideoGridAdapter
import com.xx.blbl.ui.fragment.main.DynamicFragment

/**
 * Right grid of the feed: the videos of the row chosen in DynamicAdapter. Its key listener reads
 * [fragment] to page at the last row, so the grid has no footer row.
 */
class FollowingAdapter : VideoGridAdapter() {
    @JvmField
    var fragment: DynamicFragment? = null

    init {
        hasFooter = false
    }
}
