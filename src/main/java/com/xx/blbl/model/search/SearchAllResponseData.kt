/*
 * Answer of searchAll and searchAllWbi, holding only the numResults count.
 */
package com.xx.blbl.model.search

class SearchAllResponseData {
    var numResults: Int = 0
}
