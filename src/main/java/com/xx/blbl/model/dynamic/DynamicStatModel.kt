/*
 * Counts of a feed video, kept as display text rather than numbers.
 */
package com.xx.blbl.model.dynamic

class DynamicStatModel {
    var play: String = ""
    var danmaku: String = ""
}
