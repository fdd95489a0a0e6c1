/*
 * Answer of hasGiveCoin, holding only the multiply value.
 */
package com.xx.blbl.model.common

class CheckGiveCoinModel {
    var multiply: Int = 0
}
