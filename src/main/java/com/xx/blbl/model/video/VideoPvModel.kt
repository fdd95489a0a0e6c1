package com.xx.blbl.model.video

import java.io.Serializable

/**
 * One page (part) of a video.
 */
class VideoPvModel : Serializable {
    var cid: Long = 0
    var page: Int = 0
    var part: String = ""
    var duration: Long = 0
}
