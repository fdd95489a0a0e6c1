/*
 * Last watched episode: its id, index label and time; an id of 0 means none.
 */
package com.xx.blbl.model.series

class EpisodeProgressModel {
    var last_ep_id: Long = 0
    var last_ep_index: String? = null
    var last_time: Long = 0
}
