package com.bumptech.glide

import org.greenrobot.eventbus.EventBus

/**
 * 应用自己的小工具（不属于 Glide）：发布页面事件，记下屏幕尺寸。
 */
object c_2 {
    var screenWidth = 0
    var screenHeight = 0

    // event 发到 EventBus（如 "clickTab2"），tag 为对应页面的标识
    fun g(event: String, tag: String) {
        EventBus.getDefault().post(event)
    }

    fun s(width: Int, height: Int) {
        screenWidth = width
        screenHeight = height
    }
}
