/*
 * Newest episode of a followed series: its id and index label.
 */
package com.xx.blbl.model.series

class NewEpisodeModel {
    var id: Long = 0
    var index_show: String = ""
}
