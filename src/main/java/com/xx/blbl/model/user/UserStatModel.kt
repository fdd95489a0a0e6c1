/*
 * Answer of getUserStat: following, follower and dynamic counts.
 */
package com.xx.blbl.model.user

class UserStatModel {
    var following: Long = 0
    var follower: Long = 0
    var dynamic_count: Long = 0
}
