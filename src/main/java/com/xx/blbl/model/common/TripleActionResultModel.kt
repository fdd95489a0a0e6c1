/*
 * Answer of tripleAction: like, coin and fav flags plus multiply.
 */
package com.xx.blbl.model.common

class TripleActionResultModel {
    var like: Boolean = false
    var coin: Boolean = false
    var fav: Boolean = false
    var multiply: Int = 0
}
