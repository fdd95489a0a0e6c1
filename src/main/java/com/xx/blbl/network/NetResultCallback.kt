package com.xx.blbl.network

/**
 * data is null when the server answered with a non-2xx status or an empty body.
 */
interface NetResultCallback<in T> {
    fun onResponse(data: T?)
    fun onFailure(t: Throwable)
}
