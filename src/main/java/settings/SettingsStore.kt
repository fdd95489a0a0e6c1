/*
 * Holds plain mutable fields; sizes and userId start at 0 and isLoggedIn starts false.
 */
package settings

/**
 * 运行时共享的设置与登录状态（Koin 单例）。
 */
class SettingsStore {
    var screenWidth: Int = 0
    var screenHeight: Int = 0
    var isLoggedIn: Boolean = false
    // 登录用户的 mid
    @JvmField
    var userId: Long = 0L
}
