/*
 * Holds one search-result RecyclerView and drives its paging state. showResults and
 * showSortedResults each reset the keyword, type, sort order and page to 1, install a fresh
 * adapter and layout manager, fill it with any given items and then call requestSearch.
 * requestSearch marks the holder as loading and asks the injected NetworkManager for the current
 * type, keyword, page and sort order, handing this holder to a SearchResultCallback. The scroll
 * listener added at construction also receives this holder, so they all share these mutable
 * fields.
 */
package app.search.holder

import adapters.ResultGridAdapter
import adapters.ResultListAdapter
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.xx.blbl.R
import com.xx.blbl.model.search.SearchType
import com.xx.blbl.network.NetworkManager
import com.xx.blbl.ui.view.LoadMoreScrollListener
import com.xx.blbl.ui.view.WrapContentGirdLayoutManager
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import result.SearchResultCallback

class SearchResultHolder(view: View) : RecyclerView.ViewHolder(view),
    KoinComponent {
    companion object {
        const val VIEW_TYPE = 0
    }

    val root: View = view
    /**
     * Built once on first use and guarded across threads.
     */
    val networkLazy = inject<NetworkManager>()
    val resultList: RecyclerView = view.findViewById(R.id.recyclerView)
    var layoutManager: WrapContentGirdLayoutManager
    var page: Int = 1
    var canLoadMore: Boolean = true
    val pageSize: Int = 12
    var searchType: SearchType = SearchType.Video
    var sortOrder: String = "totalrank"
    var keyword: String = ""
    var loading: Boolean = false
    var scrollPosition: Int = 0
    var typedAdapter: ResultListAdapter? = null
    var gridAdapter: ResultGridAdapter? = null
    var pendingAdapter: ResultGridAdapter? = null

    /**
     * The list starts with a layout manager built with 4 and a LoadMoreScrollListener built with
     * this holder and 5; showResults later swaps in a layout manager built with 6.
     */
    init {
        layoutManager = WrapContentGirdLayoutManager(4)
        resultList.layoutManager = layoutManager
        resultList.addOnScrollListener(LoadMoreScrollListener(this, 5))
    }

    fun showResults(
        type: SearchType,
        keyword: String,
        items: List<*>?
    ) {
        // Sort order goes back to totalrank here instead of taking a parameter, and items go to
        // setItems even when null, unlike in showSortedResults.
        sortOrder = "totalrank"
        this.keyword = keyword
        searchType = type
        page = 1
        layoutManager = WrapContentGirdLayoutManager(6)
        resultList.layoutManager = layoutManager
        val adapter = ResultGridAdapter()
        gridAdapter = adapter
        adapter.enabled = false
        resultList.adapter = adapter
        adapter.setItems(items)
        requestSearch()
    }

    fun showSortedResults(
        type: SearchType,
        items: List<*>?,
        keyword: String,
        sortOrder: String
    ) {
        this.keyword = keyword
        this.sortOrder = sortOrder
        searchType = type
        page = 1
        layoutManager = WrapContentGirdLayoutManager(4)
        val adapter = ResultListAdapter()
        typedAdapter = adapter
        resultList.adapter = adapter
        resultList.layoutManager = layoutManager
        if (items != null) {
            adapter.setItems(items)
        }
        requestSearch()
    }

    /**
     * loading is set before the request starts, and nothing in this holder clears it.
     */
    fun requestSearch() {
        loading = true
        networkLazy.value.searchByType(
            searchType,
            keyword,
            page,
            sortOrder,
            SearchResultCallback(this)
        )
    }
}
