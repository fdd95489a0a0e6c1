/*
 * Answer of giveCoin, holding only the like flag.
 */
package com.xx.blbl.model.common

class GiveCoinResultModel {
    var like: Boolean = false
}
