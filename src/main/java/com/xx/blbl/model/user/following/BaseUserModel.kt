/*
 * A followed user's uid, name and avatar; DynamicAdapter shows the name and avatar.
 */
package com.xx.blbl.model.user.following

class BaseUserModel {
    var uid: Long = 0
    var uname: String? = null
    var face: String? = null
}
