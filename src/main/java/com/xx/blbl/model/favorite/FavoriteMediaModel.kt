package com.xx.blbl.model.favorite

import com.xx.blbl.model.video.OwnerModel

/**
 * One entry of a favourite folder; id is the video's aid.
 */
class FavoriteMediaModel {
    var id: Long = 0
    var type: Int = 0
    var bvid: String = ""
    var title: String = ""
    var cover: String = ""
    var duration: Long = 0
    var pubtime: Long = 0
    var upper: OwnerModel? = null
    var cnt_info: CountInfoModel? = null
}
