/*
 * Holds the subtitle tracks listed for a video; subtitles may be null.
 */
package com.xx.blbl.model.player

class SubtitleInfoModel {
    var subtitles: List<SubtitleItemModel>? = null
}
