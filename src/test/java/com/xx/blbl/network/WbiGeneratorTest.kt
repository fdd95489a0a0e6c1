/*
 * Pins WbiGenerator's signature and encoding against fixed keys and timestamps, so any change to
 * signing shows up as a mismatch.
 */
package com.xx.blbl.network

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class WbiGeneratorTest {
    /**
     * The same pair appears as the wbi_img file names in NetworkManagerTest, whose signed request
     * is checked against this generator.
     */
    private val img = "7cd084941338484aae1ad9425b84077c"
    private val sub = "4932caff0ff746eab6f01bf08b70ac45"

    @Test
    fun signsTheDocumentedExample() {
        // mixin key ea1db124af3c7062474693fa704f4ff8; md5("bar=514&foo=114&wts=1702204169&zab=1919810" + it)
        val signed = WbiGenerator().generatorWbi(mapOf("foo" to "114", "bar" to "514", "zab" to "1919810"), img, sub, 1702204169)
        assertEquals("8f6f2b5b3d485fe1886cec6a0be8c5d4", signed["w_rid"])
        assertEquals("1702204169", signed["wts"])
    }

    @Test
    fun dropsNullsKeepsEmptiesAndEncodesValuesAsSigned() {
        val signed = WbiGenerator().generatorWbi(mapOf("avid" to null, "token" to "", "keyword" to "a b(中)!~*'"), img, sub, 1)
        assertFalse(signed.containsKey("avid"))
        assertEquals("", signed["token"])
        // A space becomes %20 and ~ stays, while ( ) ! * ' are dropped from the value.
        assertEquals("a%20b%E4%B8%AD~", signed["keyword"])
        // md5("keyword=a%20b%E4%B8%AD~&token=&wts=1" + "ea1db124af3c7062474693fa704f4ff8")
        assertEquals("78e25e91a7f084b05b171c2a891dff99", signed["w_rid"])
    }
}
