/*
 * A DynamicAdapter row item; a missing user_profile.info makes a click set mode 0.
 */
package com.xx.blbl.model.user.following

class FollowingProfileModelWrapper {
    var user_profile: FollowingProfileModel? = null
}
