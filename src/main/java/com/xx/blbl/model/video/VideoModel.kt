package com.xx.blbl.model.video

import java.io.Serializable

/**
 * One video as the lists, detail and history answers carry it. A series (pgc) item has sid != 0.
 */
class VideoModel : Serializable {
    var aid: Long = 0
    var bvid: String = ""
    var cid: Long = 0
    var epid: Long = 0
    var sid: Long = 0
    var title: String = ""
    var pic: String = ""
    var desc: String = ""
    var duration: Long = 0
    var pubdate: Long = 0
    var progress: Long = 0
    var owner: OwnerModel? = null
    var stat: StatModel? = null
    var bangumi: BangumiModel? = null
    var pages: List<VideoPvModel>? = null
}
