/*
 * One watch history entry: titles, cover, author, duration, progress, view time and badge, with
 * history identifying the watched item.
 */
package com.xx.blbl.model.history

class HistoryItemModel {
    var title: String = ""
    var long_title: String = ""
    var cover: String = ""
    var history: HistoryModel? = null
    var duration: Long = 0
    var progress: Long = 0
    var author_name: String = ""
    var author_mid: Long = 0
    var view_at: Long = 0
    var badge: String = ""
    // season id of a series (pgc) entry
    var kid: Long = 0
}
