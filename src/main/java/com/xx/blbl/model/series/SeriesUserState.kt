/*
 * User state of a season: follow, pay and an EpisodeProgressModel progress.
 */
package com.xx.blbl.model.series

class SeriesUserState {
    var follow: Int = 0
    var pay: Int = 0
    var progress: EpisodeProgressModel? = null
}
