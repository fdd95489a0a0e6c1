package danmaku

/**
 * One scrolling comment: time in seconds, mode (1-3 scroll, 4 bottom, 5 top), font size and
 * RGB color as the feed gives them.
 */
class DanmakuItem(
    var time: Double = 0.0,
    var mode: Int = 1,
    var size: Int = 25,
    var color: Int = 0xFFFFFF,
    var text: String = ""
)
