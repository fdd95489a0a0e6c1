/*
 * Three integer paging numbers, num, size and total, each zero by default.
 */
package com.xx.blbl.network.response

class PageModel {
    var num: Int = 0
    var size: Int = 0
    var total: Int = 0
}
