/*
 * Keeps the last screen size passed to setScreenSize and posts event strings to the default
 * EventBus.
 */
package util

import org.greenrobot.eventbus.EventBus

/**
 * 发布页面事件，记下屏幕尺寸。
 */
object PageEvents {
    var screenWidth = 0
    var screenHeight = 0

    // event 发到 EventBus（如 "clickTab2"），tag 为对应页面的标识
    fun post(event: String, tag: String) {
        EventBus.getDefault().post(event)
    }

    fun setScreenSize(width: Int, height: Int) {
        screenWidth = width
        screenHeight = height
    }
}
