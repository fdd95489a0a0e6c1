/*
 * Holds only a nullable list of following-profile wrappers named items.
 */
package com.xx.blbl.network.response

import com.xx.blbl.model.user.following.FollowingProfileModelWrapper

class FollowingResponse {
    var items: List<FollowingProfileModelWrapper>? = null
}
