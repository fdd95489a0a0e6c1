/*
 * Subtitle lines are held as a nullable list named body.
 */
package com.xx.blbl.network.response

import com.xx.blbl.model.player.SubtitleLineModel

class SubtitleResponse {
    var body: List<SubtitleLineModel>? = null
}
