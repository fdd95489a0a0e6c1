/*
 * Profile of a followed user, with info holding its BaseUserModel.
 */
package com.xx.blbl.model.user.following

class FollowingProfileModel {
    var info: BaseUserModel? = null
}
