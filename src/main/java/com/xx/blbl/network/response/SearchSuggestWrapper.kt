/*
 * Holds search suggestions as a nullable list named tag.
 */
package com.xx.blbl.network.response

import com.xx.blbl.model.search.SearchSuggestModel

class SearchSuggestWrapper {
    var tag: List<SearchSuggestModel>? = null
}
