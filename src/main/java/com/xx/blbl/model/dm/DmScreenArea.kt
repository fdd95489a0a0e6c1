package com.xx.blbl.model.dm

/**
 * Part of the screen the danmaku may use; the ordinal is the stored "dmScreenArea".
 */
enum class DmScreenArea(val showName: String) {
    OneEighth("1/8"),
    OneSixth("1/6"),
    Quarter("1/4"),
    Half("1/2"),
    ThreeQuarter("3/4"),
    Full("全屏")
}
