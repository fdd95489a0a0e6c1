/*
 * Paging cursor of the history answer; max and view_at match getHistory's query names.
 */
package com.xx.blbl.model.history

class HistoryCursorModel {
    var max: Long = 0
    var view_at: Long = 0
    var business: String = ""
    var ps: Int = 0
}
