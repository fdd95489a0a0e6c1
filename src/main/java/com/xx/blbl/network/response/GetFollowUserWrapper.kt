/*
 * List of user info models together with an integer total, zero by default.
 */
package com.xx.blbl.network.response

import com.xx.blbl.model.user.UserInfoModel

class GetFollowUserWrapper {
    var list: List<UserInfoModel>? = null
    var total: Int = 0
}
