/*
 * One timeline entry: episode and season ids, title, cover, index text and time text.
 */
package com.xx.blbl.model.series

class TimeLineEpisodeModel {
    var episode_id: Long = 0
    var season_id: Long = 0
    var title: String = ""
    var cover: String = ""
    var pub_index: String = ""
    var pub_time: String = ""
}
