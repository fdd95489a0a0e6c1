/*
 * Followed series list with the integer paging fields pn, ps and total.
 */
package com.xx.blbl.network.response

import com.xx.blbl.model.series.SeriesModel

class MyFollowingResponseWrapper {
    var list: List<SeriesModel>? = null
    var pn: Int = 0
    var ps: Int = 0
    var total: Int = 0
}
