/*
 * Author module of a feed item: mid, name, avatar and pub_ts.
 */
package com.xx.blbl.model.dynamic

class DynamicAuthorModel {
    var mid: Long = 0
    var name: String = ""
    var face: String = ""
    var pub_ts: Long = 0
}
