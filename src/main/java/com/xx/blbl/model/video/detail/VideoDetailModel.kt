/*
 * Answer of getVideoDetailWbi: the video, its uploader card and related videos.
 */
package com.xx.blbl.model.video.detail

import com.xx.blbl.model.video.VideoModel

class VideoDetailModel {
    var View: VideoModel? = null
    var Card: UpCardModel? = null
    var Related: List<VideoModel>? = null
}
