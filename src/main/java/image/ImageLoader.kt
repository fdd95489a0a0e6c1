/*
 * Glide wrapper: a null or empty URL cancels any pending load for the view and blanks it, so a
 * recycled view shows no stale image.
 */
package image

import android.widget.ImageView
import com.bumptech.glide.Glide

object ImageLoader {
    fun loadImage(url: String?, view: ImageView) {
        if (url.isNullOrEmpty()) {
            Glide.with(view).clear(view)
            view.setImageDrawable(null)
            return
        }
        Glide.with(view).load(url).into(view)
    }
}
