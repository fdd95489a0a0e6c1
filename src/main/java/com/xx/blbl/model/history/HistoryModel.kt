package com.xx.blbl.model.history

/**
 * oid is the aid for archives; epid is set for series episodes.
 */
class HistoryModel {
    var oid: Long = 0
    var epid: Long = 0
    var bvid: String = ""
    var cid: Long = 0
    var page: Int = 0
    var business: String = ""
}
