/*
 * Checks that av2bv and bv2av convert a small and a large id both ways, and that each malformed id
 * gives 0.
 */
package util

import org.junit.Assert.assertEquals
import org.junit.Test

class BvUtilsTest {
    @Test
    fun convertsBothWaysAndRejectsMalformedIds() {
        assertEquals("BV17x411w7KC", BvUtils.av2bv(170001))
        assertEquals(170001L, BvUtils.bv2av("BV17x411w7KC"))
        assertEquals(111298867365120L, BvUtils.bv2av(BvUtils.av2bv(111298867365120)))
        for (bad in listOf("", "BV17x411w7K", "AV17x411w7KC", "BV17x411w7K0")) assertEquals(bad, 0L, BvUtils.bv2av(bad))
    }
}
