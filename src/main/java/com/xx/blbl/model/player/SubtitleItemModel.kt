/*
 * One subtitle track: its id, language code, language label and file URL.
 */
package com.xx.blbl.model.player

class SubtitleItemModel {
    var id: Long = 0
    var lan: String = ""
    var lan_doc: String = ""
    var subtitle_url: String = ""
}
