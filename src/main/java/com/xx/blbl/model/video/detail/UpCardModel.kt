/*
 * Uploader card of a video detail: the profile, a following flag and the follower count.
 */
package com.xx.blbl.model.video.detail

import com.xx.blbl.model.user.UserInfoModel

class UpCardModel {
    var card: UserInfoModel? = null
    var following: Boolean = false
    var follower: Long = 0
}
