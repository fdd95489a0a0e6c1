/*
 * Shows lanes of series for one type, each a title, a horizontal strip of series cards and a
 * "more" entry. initView makes a single getLane request (page 1, with the user's id) and fills the
 * vertical list; there is no further paging. Each lane's "more" calls openAllSeries, which opens
 * AllSeriesFragment with this fragment's type and title. LaneAdapter is an inner class so its
 * holders can reach openAllSeries and the type.
 */
package com.xx.blbl.ui.fragment.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.viewholder.ActionViewHolder
import com.xx.blbl.R
import com.xx.blbl.model.series.SeriesModuleModel
import com.xx.blbl.model.video.VideoModel
import com.xx.blbl.network.NetResultCallback
import com.xx.blbl.network.NetworkManager
import com.xx.blbl.network.response.BaseResponse
import com.xx.blbl.network.response.GetLaneWrapper
import com.xx.blbl.ui.BaseFragment
import com.xx.blbl.ui.BaseListAdapter
import com.xx.blbl.ui.fragment.detail.AllSeriesFragment
import com.xx.blbl.ui.view.FocusLaneTitleOnKeyListener
import com.xx.blbl.ui.view.RequestFocusAtPositionRunnable
import listener.OnItemClickListener
import org.koin.android.ext.android.inject
import settings.SettingsStore

/**
 * Lanes of series of one type (argument "type": 1 animation, 2 cinema; "title"). A lane's cards
 * open the series, its "more" all series of the type.
 */
class LaneFragment : BaseFragment() {
    /**
     * Read from the arguments in initView, defaulting to 1, and passed on to AllSeriesFragment.
     */
    var type = 1
    val laneAdapter = LaneAdapter()
    val networkManager: NetworkManager by inject()
    val settings: SettingsStore by inject()

    override val layoutId: Int get() = R.layout.fragment_recycler

    override fun initView(view: View) {
        type = arguments?.getInt("type", 1) ?: 1
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(view.context)
        recyclerView.adapter = laneAdapter
        showLoading(true)
        networkManager.getLane(type, 1, settings.userId, object : NetResultCallback<BaseResponse<GetLaneWrapper>> {
            override fun onResponse(data: BaseResponse<GetLaneWrapper>?) {
                // An answer that arrives after the view is gone is dropped.
                if (this@LaneFragment.view == null) return
                showLoading(false)
                // A null body gives an empty list.
                laneAdapter.setItems(data?.data?.modules ?: emptyList())
                // Posted so focus goes to the first lane after layout.
                recyclerView.post(RequestFocusAtPositionRunnable(recyclerView, 0))
            }

            // On failure the list stays empty.
            override fun onFailure(t: Throwable) {
                showLoading(false)
                t.printStackTrace()
            }
        })
    }

    fun openAllSeries() {
        val fragment = AllSeriesFragment()
        fragment.arguments = Bundle().apply {
            putInt("type", type)
            // The title argument passes through unchanged, including a null one.
            putString("title", arguments?.getString("title"))
        }
        mainActivity?.showFragment(fragment, "allSeries")
    }

    /**
     * One ActionViewHolder per lane: a focusable title (down goes to the strip), the strip, "more".
     */
    inner class LaneAdapter : BaseListAdapter() {
        init {
            hasFooter = false
        }

        override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_lane, parent, false)
            val holder = ActionViewHolder(view)
            // The title's key listener gets the lane's own strip, so a key on the title can move
            // focus into it.
            holder.titleView.setOnKeyListener(FocusLaneTitleOnKeyListener(view.findViewById(R.id.recyclerView)))
            // The position is ignored: every lane's "more" opens the same full list for the type.
            holder.adapter.moreClickListener = OnItemClickListener { _, _ -> openAllSeries() }
            return holder
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val lane = getItem(position) as? SeriesModuleModel ?: return
            if (holder is ActionViewHolder) {
                holder.titleView.text = lane.title
                // Each series becomes a VideoModel with only sid, title and pic set; a lane with
                // null items shows an empty strip.
                holder.adapter.setItems(lane.items?.map { series ->
                    VideoModel().apply {
                        sid = series.season_id
                        title = series.title
                        pic = series.cover
                    }
                } ?: emptyList())
            }
        }
    }
}
