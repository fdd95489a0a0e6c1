package com.xx.blbl.model.search

/**
 * value is the search_type query value.
 */
enum class SearchType(val value: String) {
    Video("video")
}
