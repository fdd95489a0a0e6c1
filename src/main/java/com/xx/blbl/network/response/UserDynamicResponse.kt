/*
 * A user's archive videos together with a page model of paging numbers.
 */
package com.xx.blbl.network.response

import com.xx.blbl.model.video.VideoModel

class UserDynamicResponse {
    var archives: List<VideoModel>? = null
    var page: PageModel? = null
}
