/*
 * Lets the user type or pick a keyword and shows video search results, switching between three
 * panels under the field. Typing calls suggest, which fetches suggestions unless results are
 * showing. Picking a hot word or suggestion, pressing the button or the keyboard action all go
 * through search. search shows the results panel before writing the keyword into the field, so the
 * text change does not bring the suggestions back. The order button re-runs the same search in
 * another order through the SearchResultHolder, and hot words are fetched once each time the view
 * is created.
 */
package com.xx.blbl.ui.fragment.main

import adapters.ResultListAdapter
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.search.holder.SearchResultHolder
import com.xx.blbl.R
import com.xx.blbl.model.search.SearchType
import com.xx.blbl.network.NetResultCallback
import com.xx.blbl.network.NetworkManager
import com.xx.blbl.network.response.Base2Response
import com.xx.blbl.network.response.HotWordWrapper
import com.xx.blbl.network.response.SearchSuggestWrapper
import com.xx.blbl.ui.BaseFragment
import kotlinx.coroutines.CoroutineScope
import listener.OnItemClickListener
import org.koin.android.ext.android.inject
import util.ToastHelper

/**
 * Search page. Under the input field one of three panels shows: hot words (inputView),
 * suggestions while typing (suggestView) or the results of a search (resultView).
 */
class SearchFragment : BaseFragment() {
    var inputView: View? = null
    var suggestView: View? = null
    var resultView: View? = null
    var editSearch: AppCompatEditText? = null
    var orderButton: TextView? = null
    var resultHolder: SearchResultHolder? = null
    /**
     * Both adapters are created once per fragment instance, so they outlive a destroyed view;
     * neither shows a footer.
     */
    val hotAdapter = ResultListAdapter().also { it.hasFooter = false }
    val suggestAdapter = ResultListAdapter().also { it.hasFooter = false }
    val networkManager: NetworkManager by inject()
    val scope: CoroutineScope get() = viewScope()

    override val layoutId: Int get() = R.layout.fragment_search

    override fun initView(view: View) {
        inputView = view.findViewById(R.id.view_hot_search)
        // The suggestion panel is the RecyclerView itself, so hiding it hides the list.
        suggestView = view.findViewById(R.id.recyclerViewSuggest)
        resultView = view.findViewById(R.id.view_search_result)
        // The holder wraps the same result view and runs the searches and paging; this fragment
        // only passes it the keyword and the order.
        resultHolder = SearchResultHolder(view.findViewById(R.id.view_search_result))
        editSearch = view.findViewById(R.id.edit_search)
        orderButton = view.findViewById(R.id.button_order)

        view.findViewById<RecyclerView>(R.id.recyclerViewHotSearch).let {
            it.layoutManager = LinearLayoutManager(view.context)
            it.adapter = hotAdapter
        }
        view.findViewById<RecyclerView>(R.id.recyclerViewSuggest).let {
            it.layoutManager = LinearLayoutManager(view.context)
            it.adapter = suggestAdapter
        }
        // The items are keyword strings, so toString gives the text to search.
        hotAdapter.clickListener = OnItemClickListener { _, position -> search(hotAdapter.getItem(position).toString()) }
        suggestAdapter.clickListener = OnItemClickListener { _, position -> search(suggestAdapter.getItem(position).toString()) }
        view.findViewById<View>(R.id.button_do_search).setOnClickListener { search(editSearch?.text.toString()) }
        // Returning true consumes every editor action, whatever its id, and each one runs the
        // search.
        editSearch?.setOnEditorActionListener { _, _, _ ->
            search(editSearch?.text.toString())
            true
        }
        // This runs on every edit, including the setText in search, and the trim makes blank input
        // count as empty.
        editSearch?.doAfterTextChanged { suggest(it.toString().trim()) }
        orderButton?.setOnClickListener { chooseOrder() }
        editSearch?.requestFocus()

        // The answer replaces the hot word list, a missing list gives an empty one, and a failure
        // is only printed.
        networkManager.getSearchHotWord(object : NetResultCallback<HotWordWrapper> {
            override fun onResponse(data: HotWordWrapper?) {
                hotAdapter.setItems(data?.list?.map { it.keyword } ?: emptyList())
            }

            override fun onFailure(t: Throwable) {
                t.printStackTrace()
            }
        })
    }

    /**
     * Typing shows the suggestions for the text; an empty field goes back to the hot words. Text
     * set by a search (results showing) asks for nothing.
     */
    fun suggest(term: String) {
        if (resultView?.visibility == View.VISIBLE) return
        if (term.isEmpty()) {
            suggestView?.visibility = View.GONE
            inputView?.visibility = View.VISIBLE
            return
        }
        // Each keystroke sends a request, so answers can come back out of order.
        networkManager.getSearchSuggest(term, object : NetResultCallback<Base2Response<SearchSuggestWrapper>> {
            override fun onResponse(data: Base2Response<SearchSuggestWrapper>?) {
                val words = data?.result?.tag?.map { it.value } ?: emptyList()
                // Three kinds of answer are dropped: an answer for text that is no longer in the
                // field, one that arrives after a search, and an empty one, which leaves the
                // panels as they were. For example, if the user types "ab" then "abc" and the "ab"
                // answer arrives last, it is ignored.
                if (words.isEmpty() || term != editSearch?.text.toString().trim() ||
                    resultView?.visibility == View.VISIBLE) return
                suggestAdapter.setItems(words)
                suggestView?.visibility = View.VISIBLE
                inputView?.visibility = View.GONE
            }

            override fun onFailure(t: Throwable) {
                t.printStackTrace()
            }
        })
    }

    // An empty keyword searches nothing.
    fun search(keyword: String) {
        val word = keyword.trim()
        if (word.isEmpty()) {
            ToastHelper.showToast(Toast.LENGTH_SHORT, requireContext(), getString(R.string.empty_keyword))
            return
        }
        // The results panel is shown first because the setText below fires the change listener,
        // and suggest returns early only when results are already visible.
        inputView?.visibility = View.GONE
        suggestView?.visibility = View.GONE
        resultView?.visibility = View.VISIBLE
        // The field is rewritten only when it differs, such as after a picked hot word, so typed
        // text keeps its cursor.
        if (editSearch?.text.toString() != word) editSearch?.setText(word)
        // Each new search starts on the first order name, which matches the plain showResults call
        // below.
        orderButton?.text = resources.getStringArray(R.array.search_order_names)[0]
        // A new search is always of type Video; the order dialog later reuses the holder's own
        // type and keyword.
        resultHolder?.showResults(SearchType.Video, word, null)
        orderButton?.requestFocus()
    }

    // The default order shows the grid, the others a list.
    fun chooseOrder() {
        val holder = resultHolder ?: return
        val names = resources.getStringArray(R.array.search_order_names)
        // names and keys are parallel arrays, so index which picks both the label and the sort
        // key; keys[0] is never sent.
        val keys = resources.getStringArray(R.array.search_order_keys)
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.search_order)
            .setItems(names) { dialog, which ->
                orderButton?.text = names[which]
                // Index 0 goes back to showResults like a new search, while for example which 2
                // sends keys[2] through showSortedResults.
                if (which == 0) {
                    holder.showResults(holder.searchType, holder.keyword, null)
                } else {
                    holder.showSortedResults(holder.searchType, null, holder.keyword, keys[which])
                }
                dialog.dismiss()
            }
            .show()
    }

    // Runs after Back has closed the results: focus returns to the input field.
    suspend fun hideContinuation() {
        editSearch?.requestFocus()
    }

    override fun onDestroyView() {
        // The adapters stay, but every view reference is dropped so the destroyed layout is not
        // held.
        super.onDestroyView()
        inputView = null
        suggestView = null
        resultView = null
        editSearch = null
        orderButton = null
        resultHolder = null
    }
}
