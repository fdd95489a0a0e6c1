/*
 * Serializable counts of a video: views, danmaku, replies, favourites, coins, shares and likes.
 */
package com.xx.blbl.model.video

import java.io.Serializable

class StatModel : Serializable {
    var view: Long = 0
    var danmaku: Long = 0
    var reply: Long = 0
    var favorite: Long = 0
    var coin: Long = 0
    var share: Long = 0
    var like: Long = 0
}
