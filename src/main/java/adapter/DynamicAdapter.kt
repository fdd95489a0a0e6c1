/*
 * Backs the feed's left column and remembers the last clicked row. A click on a
 * FollowingProfileModelWrapper row that has user info sets mode 1 and stores that user's uid. A
 * click on any other row sets mode 0 and uid 0. Only then does it call listener, so the listener
 * can read userId() right away. Rows show the user's name and avatar, or the item's toString()
 * with the avatar hidden.
 */
package adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.xx.blbl.R
import com.xx.blbl.model.user.following.FollowingProfileModelWrapper
import com.xx.blbl.ui.fragment.main.UserDynamicCallback
import com.xx.blbl.ui.view.DynamicFollowingLoadMoreOnFocusChangeListener
import com.xx.blbl.ui.view.DynamicFollowingLoadMoreOnKeyListener
import image.ImageLoader
import listener.OnItemClickListener

/**
 * Left list of the feed: row 0 is "all" (mode 0), the other rows are followed users (mode 1, the
 * chosen user's uid in userId()).
 */
class DynamicAdapter(var mode: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    @JvmField
    val items = ArrayList<Any>()
    var listener: OnItemClickListener? = null
    private var uid = 0L

    /**
     * Mode 0 gives null and mode 1 gives uid as decimal text; for example, uid 208259 gives
     * "208259".
     */
    fun userId(): String? = if (mode == 0) null else uid.toString()

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_dynamic_user, parent, false)
        val holder = object : RecyclerView.ViewHolder(view) {}
        val fragment = (listener as? UserDynamicCallback)?.fragment
        view.setOnKeyListener(DynamicFollowingLoadMoreOnKeyListener(fragment))
        view.onFocusChangeListener =
            DynamicFollowingLoadMoreOnFocusChangeListener(fragment, holder, view.findViewById(R.id.text_name))
        view.setOnClickListener {
            // The position is read at click time because the holder is reused for other positions;
            // getOrNull turns an out-of-range position into the mode 0 case instead of throwing.
            val position = holder.layoutPosition
            val user = (items.getOrNull(position) as? FollowingProfileModelWrapper)?.user_profile?.info
            mode = if (user == null) 0 else 1
            uid = user?.uid ?: 0L
            listener?.onClick(it, position)
        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        val name = holder.itemView.findViewById<TextView>(R.id.text_name)
        val avatar = holder.itemView.findViewById<ImageView>(R.id.image_avatar)
        val user = (item as? FollowingProfileModelWrapper)?.user_profile?.info
        if (user == null) {
            name.text = item.toString()
            avatar.visibility = View.GONE
        } else {
            name.text = user.uname
            avatar.visibility = View.VISIBLE
            ImageLoader.loadImage(user.face, avatar)
        }
    }
}
