/*
 * Series list with the paging numbers has_next, num, size and total, all integers.
 */
package com.xx.blbl.network.response

import com.xx.blbl.model.series.SeriesModel

class GetAllSeriesWrapper {
    var has_next: Int = 0
    var num: Int = 0
    var size: Int = 0
    var total: Int = 0
    var list: List<SeriesModel>? = null
}
