/*
 * Payload for the dynamic feed: an items list, a has_more flag and an offset string.
 */
package com.xx.blbl.network.response

import com.xx.blbl.model.dynamic.DynamicItemModel

class AllDynamicResponse {
    var has_more: Boolean = false
    var offset: String = ""
    var items: List<DynamicItemModel>? = null
}
