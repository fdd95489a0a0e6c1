/*
 * Answer of getUserSpace: one user's mid, name, avatar, sign and level.
 */
package com.xx.blbl.model.user

class UserSpaceInfo {
    var mid: Long = 0
    var name: String = ""
    var face: String = ""
    var sign: String = ""
    var level: Int = 0
}
