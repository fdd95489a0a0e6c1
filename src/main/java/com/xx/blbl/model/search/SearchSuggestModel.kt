/*
 * One search suggestion with value, term and name, all as text.
 */
package com.xx.blbl.model.search

class SearchSuggestModel {
    var value: String = ""
    var term: String = ""
    var name: String = ""
}
