package util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Display texts of the cards and the User-Agent the network layer stores once.
 */
object FormatUtils {
    /** Count text: 9999, 1.2万, 3.4亿. */
    @JvmStatic
    fun formatCount(count: Long): String = when {
        count < 10000 -> count.toString()
        count < 100000000 -> String.format(Locale.US, "%.1f万", count / 10000.0).replace(".0万", "万")
        else -> String.format(Locale.US, "%.1f亿", count / 100000000.0).replace(".0亿", "亿")
    }

    /** Publish time (Unix seconds) as a date. */
    @JvmStatic
    fun formatDate(pubdate: Long): String = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date(pubdate * 1000))

    /** Duration in seconds as m:ss, or h:mm:ss from one hour on. */
    @JvmStatic
    fun formatDuration(duration: Long): String = if (duration < 3600) {
        String.format(Locale.US, "%d:%02d", duration / 60, duration % 60)
    } else {
        String.format(Locale.US, "%d:%02d:%02d", duration / 3600, duration % 3600 / 60, duration % 60)
    }

    /** A desktop Chrome 112 User-Agent, matching the Sec-CH-UA headers sent with it. */
    @JvmStatic
    fun userAgent(): String = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/112.0.0.0 Safari/537.36"
}
