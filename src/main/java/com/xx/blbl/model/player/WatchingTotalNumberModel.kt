/*
 * Answer of watchingTotalNumber, with total and count kept as display text.
 */
package com.xx.blbl.model.player

class WatchingTotalNumberModel {
    var total: String = ""
    var count: String = ""
}
