/*
 * Answer of getVideoEpisodes: a season's titles, cover, evaluate text, episode list and user
 * state.
 */
package com.xx.blbl.model.series

class EpisodesDetailModel {
    var season_id: Long = 0
    var season_title: String = ""
    var title: String = ""
    var cover: String = ""
    var evaluate: String = ""
    var episodes: List<EpisodeModel>? = null
    var user_status: SeriesUserState? = null
}
