/*
 * One history answer: the item list plus a cursor model, both nullable.
 */
package com.xx.blbl.network.response

import com.xx.blbl.model.history.HistoryCursorModel
import com.xx.blbl.model.history.HistoryItemModel

class HistoryListResponse {
    var cursor: HistoryCursorModel? = null
    var list: List<HistoryItemModel>? = null
}
