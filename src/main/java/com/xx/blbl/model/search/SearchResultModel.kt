package com.xx.blbl.model.search

/**
 * One video hit of a search; duration comes as "m:ss" text and the title may carry <em> tags.
 */
class SearchResultModel {
    var type: String = ""
    var aid: Long = 0
    var bvid: String = ""
    var title: String = ""
    var author: String = ""
    var pic: String = ""
    var play: Long = 0
    var video_review: Long = 0
    var duration: String = ""
    var pubdate: Long = 0
}
