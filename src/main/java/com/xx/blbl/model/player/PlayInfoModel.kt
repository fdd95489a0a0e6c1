/*
 * Groups the play address answer. PlayInfoModel carries the chosen quality, its accepted quality
 * lists, and either durl segments or a DashModel. The DashModel's video and audio track lists sit
 * beside optional Dolby and FLAC audio.
 */
package com.xx.blbl.model.player

/**
 * Play address answer: dash tracks (fnval with DASH) or durl segments.
 */
class PlayInfoModel {
    var quality: Int = 0
    var format: String = ""
    var timelength: Long = 0
    var accept_description: List<String>? = null
    var accept_quality: List<Int>? = null
    var video_codecid: Int = 0
    var durl: ArrayList<VideoSegmentModel>? = null
    var dash: DashModel? = null
}

class DashModel {
    var duration: Long = 0
    var video: List<DashMediaModel>? = null
    var audio: List<DashMediaModel>? = null
    var dolby: DolbyModel? = null
    var flac: FlacModel? = null
}

class DolbyModel {
    var type: Int = 0
    var audio: List<DashMediaModel>? = null
}

class FlacModel {
    var display: Boolean = false
    var audio: DashMediaModel? = null
}
