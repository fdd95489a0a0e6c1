/*
 * Shows a video's detail and episode list, and opens a player for the episode picked. onCreate
 * builds the video's identity from the arguments. It reads a serialized model first, then explicit
 * bvid, title, avid and cid values, and derives bvid or aid from the other when one is missing.
 * initView gives the resulting model and optional list to an EpisodeAdapter and starts the detail
 * load. Clicking an episode rewrites the shared model's cid and title and opens a player. While
 * started, the fragment takes "playUgc" messages and writes the reported cid and progress back
 * into the model, so the adapter's first two rows redraw.
 */
package com.xx.blbl.ui.fragment.detail

import adapter.EpisodeAdapter
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.xx.blbl.R
import com.xx.blbl.model.video.VideoModel
import com.xx.blbl.network.NetworkManager
import com.xx.blbl.ui.BaseFragment
import com.xx.blbl.ui.fragment.VideoPlayerFragment
import kotlin.LazyThreadSafetyMode
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.get
import util.BvUtils

class VideoDetailFragment : BaseFragment() {
    var recyclerView: RecyclerView? = null
    var adapter: EpisodeAdapter? = null
    var aid: Long = 0
    var cid: Long = 0
    var videoModel: VideoModel? = null
    var videoList: List<*>? = null
    /**
     * NetworkManager is looked up through Koin on first use only, and the synchronized mode makes
     * concurrent first reads share one instance.
     */
    val lazyHolder = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { get<NetworkManager>() }

    override val layoutId: Int get() = R.layout.fragment_video_detail

    var bvid = ""
    override var title = ""

    override fun initView(view: View) {
        view.findViewById<AppCompatImageView>(R.id.tvBack)?.setOnClickListener { activity?.onBackPressed() }
        recyclerView = view.findViewById(R.id.recyclerView)
        recyclerView?.layoutManager = LinearLayoutManager(view.context)
        adapter = EpisodeAdapter()
        recyclerView?.adapter = adapter
        // These are the values onCreate read from the arguments; videoList stays null when no
        // "list" argument was passed.
        adapter?.videoModel = videoModel
        adapter?.videoList = videoList
        // The clicked item supplies cid, title and pgc. The model passed on is the same object the
        // adapter shows, changed in place, so the detail rows also reflect the chosen episode.
        adapter?.clickListener = {
            videoModel?.let { item ->
                item.cid = it.cid
                item.title = it.title
                val fragment: Fragment
                // pgc items open PGCPlayerFragment and mark the episode in the adapter; other
                // items open VideoPlayerFragment. Both get the same "model" and "playListItem"
                // arguments.
                if (it.pgc) {
                    adapter?.episodeId = it.cid
                    fragment = PGCPlayerFragment()
                    val bundle = Bundle()
                    bundle.putSerializable("model", item)
                    bundle.putSerializable("playListItem", it)
                    fragment.arguments = bundle
                } else {
                    fragment = VideoPlayerFragment().apply {
                        arguments = Bundle().apply {
                            putSerializable("model", item)
                            putSerializable("playListItem", it)
                        }
                    }
                }
                // The player is shown over this fragment and added to the back stack, so Back
                // returns here.
                mainActivity?.showFragment(fragment, "videoPlayer")
            }
        }
        showLoading(true)
        // The loading indicator is shown first, so it is up before the detail request starts in
        // the view's scope.
        viewScope().launch { loadVideoDetail(this@VideoDetailFragment) }
    }

    override fun onStart() {
        super.onStart()
        // Registered in onStart and unregistered in onStop, so messages arrive only while the
        // fragment is started.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    // Expected format: playUgc|aid|cid|progress
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: String?) {
        if (event == null) return
        if (event.startsWith("playUgc")) {
            try {
                // Example: "playUgc|123|456|7890" splits into four parts, so if the model's aid is
                // 123 its cid becomes 456 and its progress 7890. Messages without exactly four
                // parts are ignored, and a non-numeric part throws NumberFormatException, which
                // the catch prints.
                val cmd = event.split("|")
                if (cmd.size == 4) {
                    val aid = cmd[1].toLong()
                    val cid = cmd[2].toLong()
                    val progress = cmd[3].toLong()
                    videoModel?.let { model ->
                        if (aid == model.aid) {
                            model.cid = cid
                            model.progress = progress
                            // Rows 0 and 1 are redrawn to show the new episode and progress; a
                            // message for another aid changes nothing.
                            adapter?.videoModel = videoModel
                            adapter?.notifyItemChanged(0)
                            adapter?.notifyItemChanged(1)
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { bundle ->
            (bundle.getSerializable("model") as? VideoModel)?.let {
                videoModel = it
                bvid = it.bvid
                aid = it.aid
                cid = it.cid
                title = it.title
            }

            // Explicit arguments win over the model's values, but only when non-empty or non-zero,
            // so a missing key never clears a value.
            bundle.getString("bvid")?.takeIf { !TextUtils.isEmpty(it) }?.let { bvid = it }
            bundle.getString("title")?.takeIf { !TextUtils.isEmpty(it) }?.let { title = it }
            if (bundle.getLong("avid") != 0L) aid = bundle.getLong("avid")
            if (bundle.getLong("cid") != 0L) cid = bundle.getLong("cid")

            // Example: arguments with only a bvid get their aid from BvUtils.bv2av; arguments with
            // only an avid get their bvid from av2bv. With neither, both stay empty or zero.
            if (aid == 0L && !TextUtils.isEmpty(bvid)) {
                aid = BvUtils.bv2av(bvid)
            }
            if (aid != 0L && TextUtils.isEmpty(bvid)) {
                bvid = BvUtils.av2bv(aid)
            }

            // Without a serialized model, one is built from the gathered fields, so the adapter
            // and click handler get a model whenever arguments were given.
            if (videoModel == null) {
                videoModel =
                    VideoModel().also {
                        it.bvid = bvid
                        it.aid = aid
                        it.cid = cid
                        it.title = title
                    }
            }
            (bundle.getSerializable("list") as? List<*>)?.let { videoList = it }
        }
    }
}
