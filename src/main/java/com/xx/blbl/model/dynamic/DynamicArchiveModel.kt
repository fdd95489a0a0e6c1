package com.xx.blbl.model.dynamic

/**
 * A video posted in the feed; the feed sends aid as a string and the counts as display text.
 */
class DynamicArchiveModel {
    var aid: String = ""
    var bvid: String = ""
    var title: String = ""
    var cover: String = ""
    var duration_text: String = ""
    var stat: DynamicStatModel? = null
}
