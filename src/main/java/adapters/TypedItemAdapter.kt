package adapters

import com.xx.blbl.ui.VideoGridAdapter

/**
 * Video cards of one lane strip; a strip has no loading footer.
 */
class TypedItemAdapter(val type: Int) : VideoGridAdapter() {
    init {
        hasFooter = false
    }
}
