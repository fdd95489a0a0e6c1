/*
 * Holds the status fields code and message, which BaseResponse and Base2Response inherit.
 */
package com.xx.blbl.network.response

open class BaseBaseResponse {
    var code: Int = 0
    var message: String = ""
}
