/*
 * One day of the series timeline, flagged by is_today, with its episodes.
 */
package com.xx.blbl.model.series

class TimeLineDayModel {
    var date: String = ""
    var is_today: Int = 0
    var episodes: List<TimeLineEpisodeModel>? = null
}
