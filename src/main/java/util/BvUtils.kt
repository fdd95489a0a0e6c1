/*
 * Converts av numbers to BV ids and back; both directions share one digit alphabet, one xor
 * constant and one swap.
 */
package util

/**
 * Converts between the numeric av id and the "BV1…" id (base 58 over a fixed table, two digit swaps).
 * Malformed input gives 0 / "".
 */
object BvUtils {
    private const val TABLE = "FcwAPNKTMug3GV5Lj7EJnHpWsx4tb8haYeviqBz6rkCy12mUSDQX9RdoZf"
    private const val XOR_CODE = 23442827791579L
    /**
     * This is 2^51. av2bv sets this bit, so the number always has exactly nine base-58 digits, and
     * bv2av masks the bit away again.
     */
    private const val MAX_AID = 1L shl 51
    private const val MASK_CODE = MAX_AID - 1

    fun av2bv(aid: Long): String {
        if (aid <= 0 || aid >= MAX_AID) return ""
        val bytes = "BV1000000000".toCharArray()
        var tmp = (MAX_AID or aid) xor XOR_CODE
        var i = bytes.size - 1
        while (tmp > 0) {
            // Digits fill from index 11 leftwards and stop at index 3, so the "BV1" prefix is
            // kept.
            bytes[i--] = TABLE[(tmp % 58).toInt()]
            tmp /= 58
        }
        swap(bytes)
        return String(bytes)
    }

    fun bv2av(bvid: String): Long {
        if (bvid.length != 12 || !bvid.startsWith("BV1", ignoreCase = true)) return 0
        val bytes = bvid.toCharArray()
        swap(bytes)
        var tmp = 0L
        for (c in bytes.drop(3)) {
            val index = TABLE.indexOf(c)
            if (index < 0) return 0
            tmp = tmp * 58 + index
        }
        return (tmp and MASK_CODE) xor XOR_CODE
    }

    private fun swap(bytes: CharArray) {
        // Swaps indices 3 and 9, then 4 and 7; applying it twice restores the order, so bv2av
        // undoes av2bv's swap with the same call.
        bytes[3] = bytes[9].also { bytes[9] = bytes[3] }
        bytes[4] = bytes[7].also { bytes[7] = bytes[4] }
    }
}
