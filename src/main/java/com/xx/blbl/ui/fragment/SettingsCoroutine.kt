package com.xx.blbl.ui.fragment

import android.content.Context
import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs when the settings screen opens: shows the app version, every stored choice in its row and,
 * once measured off the main thread, the cache size.
 */
class SettingsCoroutine(
    private val fragment: SettingsFragment, private val view: View
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(p1: CoroutineScope) {
        val context = view.context
        val version = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        SettingsFragment.updateSettingInfo(fragment, 0, 2, version)
        val stored = context.getSharedPreferences("BLBL", Context.MODE_PRIVATE).all
        for (code in SettingsClickListener.keys.indices) {
            val value = stored[SettingsClickListener.keys[code]] ?: continue
            val list = SettingsClickListener.options(context.resources, code)
            val which = list.indices.firstOrNull { SettingsClickListener.value(context.resources, code, list, it) == value }
                ?: continue
            for ((category, index) in SettingsClickListener.rows(code)) {
                SettingsFragment.updateSettingInfo(fragment, category, index, list[which])
            }
        }
        val size = withContext(Dispatchers.IO) { ClearCacheAction.cacheSize(context) }
        SettingsFragment.updateSettingInfo(fragment, 0, 0, size)
    }
}
