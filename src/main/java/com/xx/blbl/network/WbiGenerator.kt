package com.xx.blbl.network

import java.net.URLEncoder
import java.security.MessageDigest

/**
 * WBI signing: the parameters (null values dropped, empty ones kept) plus wts are sorted by key,
 * percent-encoded with the characters !'()* removed from the values, and w_rid is the md5 of
 * that query followed by the mixin key. The returned values are already encoded.
 */
class WbiGenerator {
    fun generatorWbi(
        params: Map<String, String?>,
        imgKey: String,
        subKey: String,
        wts: Long = System.currentTimeMillis() / 1000
    ): Map<String, String> {
        val signed = sortedMapOf<String, String>()
        for ((key, value) in params) {
            if (value != null) signed[key] = encode(value.replace(Regex("[!'()*]"), ""))
        }
        signed["wts"] = wts.toString()
        val query = signed.entries.joinToString("&") { "${encode(it.key)}=${it.value}" }
        val md5 = MessageDigest.getInstance("MD5").digest((query + mixinKey(imgKey + subKey)).toByteArray())
        val result = LinkedHashMap(signed)
        result["w_rid"] = md5.joinToString("") { "%02x".format(it) }
        return result
    }

    private fun mixinKey(orig: String): String =
        MIXIN_KEY_TABLE.mapNotNull { orig.getOrNull(it) }.joinToString("").take(32)

    private fun encode(s: String): String =
        URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("%7E", "~")

    companion object {
        private val MIXIN_KEY_TABLE = listOf(
            46, 47, 18, 2, 53, 8, 23, 32, 15, 50, 10, 31, 58, 3, 45, 35, 27, 43, 5, 49,
            33, 9, 42, 19, 29, 28, 14, 39, 12, 38, 41, 13, 37, 48, 7, 16, 24, 55, 40, 61,
            26, 17, 0, 1, 60, 51, 30, 4, 22, 25, 54, 21, 56, 59, 6, 63, 57, 62, 11, 36,
            20, 34, 44, 52
        )
    }
}
