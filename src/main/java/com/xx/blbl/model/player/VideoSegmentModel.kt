/*
 * One durl segment: its order, length, size, main url and backup URLs.
 */
package com.xx.blbl.model.player

class VideoSegmentModel {
    var order: Int = 0
    var length: Long = 0
    var size: Long = 0
    var url: String? = null
    var backup_url: ArrayList<String>? = null
}
