package com.xx.blbl.network.response

/**
 * Pgc and search-suggest answers carry their payload in result, not data.
 */
class Base2Response<T> : BaseBaseResponse() {
    var result: T? = null
}
