package adapters

import com.xx.blbl.ui.VideoGridAdapter

/**
 * Video cards of one lane strip; a strip has no loading footer.
 */
class TypedItemAdapter : VideoGridAdapter() {
    init {
        hasFooter = false
    }
}
