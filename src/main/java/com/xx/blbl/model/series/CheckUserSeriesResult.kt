/*
 * Answer of checkSeriesUserStat: follow and pay states plus the watch progress.
 */
package com.xx.blbl.model.series

class CheckUserSeriesResult {
    var follow: Int = 0
    var pay: Int = 0
    var progress: EpisodeProgressModel? = null
}
