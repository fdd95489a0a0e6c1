/*
 * One search answer: result models plus the page, pagesize, numResults and numPages counters.
 */
package com.xx.blbl.network.response

import com.xx.blbl.model.search.SearchResultModel

class SearchResponseWrapper {
    var page: Int = 0
    var pagesize: Int = 0
    var numResults: Int = 0
    var numPages: Int = 0
    var result: List<SearchResultModel>? = null
}
