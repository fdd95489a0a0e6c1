/*
 * Answer of hasCollection: whether the video is favoured, plus a count.
 */
package com.xx.blbl.model.common

class CheckFavoriteModel {
    var count: Int = 0
    var favoured: Boolean = false
}
