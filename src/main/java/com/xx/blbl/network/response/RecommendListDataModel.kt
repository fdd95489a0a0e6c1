/*
 * Generic wrapper whose list of T sits under the singular name item.
 */
package com.xx.blbl.network.response

class RecommendListDataModel<T> {
    var item: List<T>? = null
}
