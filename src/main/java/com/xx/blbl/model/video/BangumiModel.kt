/*
 * Serializable series part of a VideoModel: episode id, titles and cover.
 */
package com.xx.blbl.model.video

import java.io.Serializable

class BangumiModel : Serializable {
    var ep_id: Long = 0
    var title: String = ""
    var long_title: String? = null
    var cover: String = ""
}
