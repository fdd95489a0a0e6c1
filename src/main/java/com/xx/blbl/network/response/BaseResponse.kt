/*
 * Envelope whose payload sits in data, beside the inherited code and message.
 */
package com.xx.blbl.network.response

class BaseResponse<T> : BaseBaseResponse() {
    var data: T? = null
}
