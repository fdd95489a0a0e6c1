/*
 * Answer of getUserDetailInfo: sign-in flag, mid, name, avatar, money, level and the wbi_img pair.
 */
package com.xx.blbl.model.user

import com.xx.blbl.model.WbiImage

class UserDetailInfoModel {
    var isLogin: Boolean = false
    var mid: Long = 0
    var uname: String = ""
    var face: String = ""
    var money: Double = 0.0
    var level_info: LevelInfoModel? = null
    var wbi_img: WbiImage? = null
}
