/*
 * Gives MainActivity's theme index from the "BLBL" preferences, with 0 when nothing is stored.
 */
package theme

import android.content.Context
import com.xx.blbl.ui.MainActivity

class ThemeSetting(private val activity: MainActivity) {
    /**
     * 设置中选择的主题序号（0-8），0 按时间自动。每次读取时才访问存储，构造时 Activity 尚未就绪。
     */
    val theme: Int
        get() = activity.getSharedPreferences("BLBL", Context.MODE_PRIVATE).getInt("theme", 0)
}
