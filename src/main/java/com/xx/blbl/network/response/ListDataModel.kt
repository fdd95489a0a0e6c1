/*
 * Generic list payload of T with a no_more flag, false by default.
 */
package com.xx.blbl.network.response

class ListDataModel<T> {
    var list: List<T>? = null
    var no_more: Boolean = false
}
