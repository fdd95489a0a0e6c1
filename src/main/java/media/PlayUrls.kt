package media

import android.content.Context.MODE_PRIVATE
import com.xx.blbl.AppController
import java.net.URI

/**
 * Orders play URLs: the user's cdn_domain first, then https CDN hosts, then plain http ones, then
 * hosts that look like mcdn/PCDN nodes (an "mcdn"/"szbdyd" name, a bare IP or an explicit port).
 * URLs of one class compare equal, so a stable sort keeps their order.
 */
fun comparePlayUrls(a: String, b: String): Int {
    val domain = AppController.context.getSharedPreferences("BLBL", MODE_PRIVATE).getString("cdn_domain", "") ?: ""
    return playUrlRank(a, domain).compareTo(playUrlRank(b, domain))
}

private fun playUrlRank(url: String, domain: String): Int {
    val uri = try {
        URI(url)
    } catch (e: Exception) {
        return 4
    }
    val host = uri.host ?: return 4
    return when {
        domain.isNotEmpty() && host == domain -> 0
        host.contains("mcdn") || host.contains("szbdyd") || uri.port != -1 || host.matches(Regex("[0-9.]+")) -> 3
        uri.scheme == "https" -> 1
        else -> 2
    }
}
