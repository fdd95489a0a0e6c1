/*
 * Player info for one video: aid, bvid and cid, last_play_time and last_play_cid, plus optional
 * subtitle and interaction models. The numeric ids default to zero and bvid to an empty string.
 */
package com.xx.blbl.network.response

import com.xx.blbl.model.interaction.InteractionInfoModel
import com.xx.blbl.model.player.SubtitleInfoModel

class PlayerInfoDataWrapper {
    var aid: Long = 0
    var bvid: String = ""
    var cid: Long = 0
    var last_play_time: Long = 0
    var last_play_cid: Long = 0
    var subtitle: SubtitleInfoModel? = null
    var interaction: InteractionInfoModel? = null
}
