/*
 * Counts of a favourite entry: plays, danmaku and collects, as numbers.
 */
package com.xx.blbl.model.favorite

class CountInfoModel {
    var play: Long = 0
    var danmaku: Long = 0
    var collect: Long = 0
}
