/*
 * Answer of getUserInfo and the card of UpCardModel; all of its text may be null.
 */
package com.xx.blbl.model.user

class UserInfoModel {
    var mid: Long = 0
    var uname: String? = null
    var name: String? = null
    var face: String? = null
    var sign: String? = null
}
