/*
 * Shows a three-column grid of series for one type, fetched page by page with four filter choices,
 * and a side panel that lists the episodes of a chosen series. initView builds the filters from
 * paired string arrays and adds one button for each. It also wires scroll paging and the clicks,
 * then loads page 1. loadPage owns page, loading and hasNext: page 1 replaces the grid and later
 * pages append to it. showEpisodes clears episodesDetail until its answer arrives, so playEpisode
 * does nothing before then.
 */
package com.xx.blbl.ui.fragment.detail

import adapters.ResultListAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cardholder.SingleClickHolder
import com.xx.blbl.R
import com.xx.blbl.model.series.AllSeriesFilterModel
import com.xx.blbl.model.series.AllSeriesFilterOption
import com.xx.blbl.model.series.EpisodesDetailModel
import com.xx.blbl.model.series.SeriesModel
import com.xx.blbl.network.NetResultCallback
import com.xx.blbl.network.NetworkManager
import com.xx.blbl.network.response.Base2Response
import com.xx.blbl.network.response.BaseResponse
import com.xx.blbl.network.response.GetAllSeriesWrapper
import com.xx.blbl.ui.BaseFragment
import com.xx.blbl.ui.BaseListAdapter
import com.xx.blbl.ui.view.RequestFocusAtPositionRunnable
import com.xx.blbl.ui.view.WrapContentGirdLayoutManager
import image.ImageLoader
import listener.OnItemClickListener
import org.koin.android.ext.android.inject

/**
 * All series of one type (argument "type", the season type; "title"), narrowed by the filters.
 * Choosing a series opens its episodes panel; an episode there plays it.
 */
class AllSeriesFragment : BaseFragment() {
    /**
     * Season type sent with every getAllSeries request; initView reads it from the arguments,
     * defaulting to 1.
     */
    var type = 1
    /**
     * Last page requested; it is set before the request goes out, so the scroll listener asks for
     * page + 1.
     */
    var page = 1
    /**
     * True only when the last answer had has_next equal to 1; scroll paging stops while it is
     * false.
     */
    var hasNext = false
    /**
     * Set when a request starts and cleared by either callback, so the scroll listener does not
     * start a second load meanwhile.
     */
    var loading = false
    /**
     * Whether the episode panel is open; an episode answer moves focus into the panel only while
     * this is true.
     */
    var showingEpisodes = false
    /**
     * Each filter's currentSelect goes with every request; index i here matches filterButtons[i].
     */
    var filters: List<AllSeriesFilterModel> = emptyList()
    val filterButtons = ArrayList<TextView>()
    val seriesAdapter = SeriesAdapter()
    /**
     * Rows are "title long_title" strings in the order of episodesDetail.episodes, so a row
     * position is also an episode index.
     */
    val episodeAdapter = ResultListAdapter().also { it.hasFooter = false }
    /**
     * Detail of the series whose episodes are listed; it is null between showEpisodes and its
     * answer.
     */
    var episodesDetail: EpisodesDetailModel? = null
    /**
     * The episode panel; onDestroyView clears it so later callbacks skip their view work.
     */
    var episodeView: View? = null
    val networkManager: NetworkManager by inject()

    override val layoutId: Int get() = R.layout.fragment_all_series

    override fun initView(view: View) {
        type = arguments?.getInt("type", 1) ?: 1
        view.findViewById<AppCompatTextView>(R.id.text_title).text = arguments?.getString("title") ?: ""
        episodeView = view.findViewById(R.id.view_select)
        // Each entry gives the request key, the label resource, the option names shown and the
        // option values sent.
        filters = listOf(
            filter("order", R.string.filter_order, R.array.series_order_names, R.array.series_order_values),
            filter("area", R.string.filter_area, R.array.series_area_names, R.array.series_area_values),
            filter("is_finish", R.string.filter_status, R.array.series_status_names, R.array.series_status_values),
            filter("season_status", R.string.filter_pay_type, R.array.series_pay_names, R.array.series_pay_values)
        )
        // One button per filter, left of the grid.
        filterButtons.clear()
        val filterView = view.findViewById<ViewGroup>(R.id.viewFilter)
        // Each click lambda captures its own i, so button i opens the dialog for filters[i].
        for (i in filters.indices) {
            filterButtons.add(AppCompatButton(view.context).also {
                it.setOnClickListener { chooseFilter(i) }
                filterView.addView(it)
            })
        }
        // Fills in the button texts with the initial selections before anything loads.
        showFilters()

        view.findViewById<RecyclerView>(R.id.recyclerView).let {
            it.layoutManager = WrapContentGirdLayoutManager(3)
            it.adapter = seriesAdapter
            it.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // The listener does nothing unless the grid's layout manager is a
                    // LinearLayoutManager.
                    val manager = recyclerView.layoutManager as? LinearLayoutManager ?: return
                    // The next page loads when 12 or fewer items lie past the last visible one.
                    // For example, with 60 items and the last visible at 48, 60 <= 60, so it
                    // loads.
                    if (!loading && hasNext && manager.itemCount <= manager.findLastVisibleItemPosition() + 12) {
                        loadPage(page + 1)
                    }
                }
            })
        }
        // Items that are not SeriesModel are ignored.
        seriesAdapter.clickListener = OnItemClickListener { _, position ->
            (seriesAdapter.getItem(position) as? SeriesModel)?.let { showEpisodes(it) }
        }
        view.findViewById<RecyclerView>(R.id.recyclerViewEpisode).let {
            it.layoutManager = LinearLayoutManager(view.context)
            it.adapter = episodeAdapter
        }
        // The row position is passed on as an episode index.
        episodeAdapter.clickListener = OnItemClickListener { _, position -> playEpisode(position) }
        loadPage(1)
    }

    /**
     * Pairs labels[i] with codes[i] by index, so the values array needs at least as many entries
     * as the names array. currentSelect is left at the model's default.
     */
    fun filter(key: String, name: Int, names: Int, values: Int) = AllSeriesFilterModel().also { model ->
        val labels = resources.getStringArray(names)
        val codes = resources.getStringArray(values)
        model.key = key
        model.name = getString(name)
        model.options = labels.indices.map { i -> AllSeriesFilterOption().also { it.name = labels[i]; it.value = codes[i] } }
    }

    /**
     * Button text is "name：selected option name"; the option part is empty when the filter has no
     * options.
     */
    fun showFilters() {
        filters.forEachIndexed { i, filter ->
            filterButtons[i].text = filter.name + "：" + (filter.options?.get(filter.currentSelect)?.name ?: "")
        }
    }

    /**
     * Lists the filter's option names in a dialog; it returns without showing one if options is
     * null.
     */
    fun chooseFilter(position: Int) {
        val filter = filters[position]
        val names = filter.options?.map { it.name }?.toTypedArray() ?: return
        AlertDialog.Builder(requireContext())
            .setTitle(filter.name)
            .setItems(names) { dialog, which ->
                filter.currentSelect = which
                showFilters()
                // Restarting at page 1 makes the answer replace the grid with the filtered
                // results.
                loadPage(1)
                dialog.dismiss()
            }
            .show()
    }

    /**
     * The parameter page shadows the field, and the callbacks read the parameter, so each answer
     * knows whether it is page 1.
     */
    fun loadPage(page: Int) {
        this.page = page
        loading = true
        // The full loading view appears only for the first page; later pages load silently.
        if (page == 1) showLoading(true)
        networkManager.getAllSeries(page, type, filters, object : NetResultCallback<BaseResponse<GetAllSeriesWrapper>> {
            override fun onResponse(data: BaseResponse<GetAllSeriesWrapper>?) {
                loading = false
                showLoading(false)
                // A null body gives an empty list, which on page 1 empties the grid.
                val list = data?.data?.list ?: emptyList()
                hasNext = data?.data?.has_next == 1
                // Page 1 replaces the items and any other page appends to them.
                if (page == 1) seriesAdapter.setItems(list) else seriesAdapter.appendItems(list)
            }

            // A failure leaves the grid and hasNext as they were.
            override fun onFailure(t: Throwable) {
                loading = false
                showLoading(false)
                t.printStackTrace()
            }
        })
    }

    /**
     * Clears the old detail and rows and opens the panel at once; the episodes are then fetched by
     * season_id with no episode id.
     */
    fun showEpisodes(series: SeriesModel) {
        episodesDetail = null
        episodeView?.findViewById<AppCompatTextView>(R.id.text_sub_title)?.text = series.title
        episodeAdapter.setItems(emptyList())
        setEpisodeVisible(true)
        networkManager.getVideoEpisodes(series.season_id, null, object : NetResultCallback<Base2Response<EpisodesDetailModel>> {
            override fun onResponse(data: Base2Response<EpisodesDetailModel>?) {
                // A null result leaves the list empty and episodesDetail null, so clicks do
                // nothing.
                val detail = data?.result ?: return
                episodesDetail = detail
                episodeAdapter.setItems(detail.episodes?.map { it.title + " " + it.long_title } ?: emptyList())
                // The focus request is posted so it runs after the new rows are laid out, and only
                // if the panel is still open.
                if (showingEpisodes) episodeView?.findViewById<RecyclerView>(R.id.recyclerViewEpisode)?.let {
                    it.post(RequestFocusAtPositionRunnable(it, 0))
                }
            }

            override fun onFailure(t: Throwable) {
                t.printStackTrace()
            }
        })
    }

    fun setEpisodeVisible(visible: Boolean) {
        showingEpisodes = visible
        episodeView?.visibility = if (visible) View.VISIBLE else View.GONE
        // Focus goes back to the chosen series.
        if (!visible) seriesAdapter.focusedView?.requestFocus()
    }

    /**
     * Returns when the detail has not arrived or the position is past the list. Play starts with
     * the default progress of 0.
     */
    fun playEpisode(position: Int) {
        val detail = episodesDetail ?: return
        val episode = detail.episodes?.getOrNull(position) ?: return
        PGCPlayerFragment.play(mainActivity, detail, episode)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the panel reference so episode answers that arrive later find no view.
        episodeView = null
        showingEpisodes = false
    }

    /**
     * Cover-and-title cards of series; a click goes to clickListener.
     */
    class SeriesAdapter : BaseListAdapter() {
        /**
         * Called after the clicked view has been stored in focusedView.
         */
        var clickListener: OnItemClickListener? = null

        init {
            hasFooter = false
        }

        override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_simple_card, parent, false)
            // Records the clicked card as focusedView so that closing the episode panel can return
            // focus to it.
            return SingleClickHolder(view, OnItemClickListener { v, position ->
                focusedView = v
                clickListener?.onClick(v, position)
            })
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Items that are not SeriesModel are left unbound.
            val series = getItem(position) as? SeriesModel ?: return
            if (holder is SingleClickHolder) {
                holder.titleText.text = series.title
                ImageLoader.loadImage(series.cover, holder.thumbnail)
            }
        }
    }
}
