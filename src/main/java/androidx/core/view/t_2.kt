package androidx.core.view

import android.view.View

// App listener for a long click on a list row (kept under the name the shrinker gave it).
fun interface t_2 {
    fun onLongClick(view: View?, position: Int): Boolean
}
