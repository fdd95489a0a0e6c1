package com.xx.blbl.ui.fragment

import android.content.Context
import android.widget.Toast
import com.xx.blbl.ui.MainActivity
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import util.ToastHelper

/**
 * Empties the app's cache directories off the main thread, then shows the new size in the cache row.
 */
class ClearCacheAction(
    private val activity: MainActivity, private val fragment: SettingsFragment
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(p1: CoroutineScope) {
        val size = withContext(Dispatchers.IO) {
            for (dir in cacheDirs(activity)) {
                dir.listFiles()?.forEach { it.deleteRecursively() }
            }
            cacheSize(activity)
        }
        SettingsFragment.updateSettingInfo(fragment, 0, 0, size)
        ToastHelper.showToast(Toast.LENGTH_SHORT, activity, "缓存已清除")
    }

    companion object {
        private fun cacheDirs(context: Context) = listOfNotNull(context.cacheDir, context.externalCacheDir)

        /** Size of the cache directories, as "12.3kb" or "4.5mb". */
        fun cacheSize(context: Context): String {
            val bytes = cacheDirs(context).sumOf { dir -> dir.walk().filter { it.isFile }.sumOf { it.length() } }
            return if (bytes < 1024 * 1024) {
                String.format(Locale.US, "%.1fkb", bytes / 1024.0)
            } else {
                String.format(Locale.US, "%.1fmb", bytes / 1024.0 / 1024.0)
            }
        }
    }
}
