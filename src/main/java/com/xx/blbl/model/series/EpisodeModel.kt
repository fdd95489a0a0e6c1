package com.xx.blbl.model.series

import java.io.Serializable

/**
 * One episode of a series; id is the ep_id and duration is in milliseconds.
 */
class EpisodeModel : Serializable {
    var id: Long = 0
    var aid: Long = 0
    var bvid: String = ""
    var cid: Long = 0
    var title: String = ""
    var long_title: String = ""
    var cover: String = ""
    var badge: String = ""
    var duration: Long = 0
    var pub_time: Long = 0
}
