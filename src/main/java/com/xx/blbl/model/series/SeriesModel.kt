package com.xx.blbl.model.series

/**
 * A series in the index, or in the user's followed list (progress, new_ep).
 */
class SeriesModel {
    var season_id: Long = 0
    var media_id: Long = 0
    var title: String = ""
    var cover: String = ""
    var badge: String = ""
    var index_show: String = ""
    var order: String = ""
    var evaluate: String = ""
    var progress: String = ""
    var new_ep: NewEpisodeModel? = null
}
