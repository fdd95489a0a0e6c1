/*
 * Level of a signed-in user: the current level and experience.
 */
package com.xx.blbl.model.user

class LevelInfoModel {
    var current_level: Int = 0
    var current_exp: Long = 0
}
