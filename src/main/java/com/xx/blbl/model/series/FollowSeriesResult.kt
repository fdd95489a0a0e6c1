/*
 * Answer of followSeries and cancelFollowSeries: relation, status and toast text.
 */
package com.xx.blbl.model.series

class FollowSeriesResult {
    var relation: Boolean = false
    var status: Int = 0
    var toast: String = ""
}
