/*
 * Watch-later answer: a list of video models with an integer count.
 */
package com.xx.blbl.network.response

import com.xx.blbl.model.video.VideoModel

class LaterWatchWrapper {
    var count: Int = 0
    var list: List<VideoModel>? = null
}
