/*
 * One hot search word: the keyword and the name to show.
 */
package com.xx.blbl.model.search

class HotWordModel {
    var keyword: String = ""
    var show_name: String = ""
}
