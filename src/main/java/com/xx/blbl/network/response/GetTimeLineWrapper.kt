/*
 * Declares its own code and message instead of extending BaseBaseResponse, plus a result list of
 * days.
 */
package com.xx.blbl.network.response

import com.xx.blbl.model.series.TimeLineDayModel

class GetTimeLineWrapper {
    var code: Int = 0
    var message: String = ""
    var result: List<TimeLineDayModel>? = null
}
