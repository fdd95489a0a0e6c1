/*
 * Answer of collection: a prompt flag and the toast message text.
 */
package com.xx.blbl.model.common

class CollectionResultModel {
    var prompt: Boolean = false
    var toast_msg: String = ""
}
