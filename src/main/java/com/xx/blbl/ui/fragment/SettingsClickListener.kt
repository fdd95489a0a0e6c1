package com.xx.blbl.ui.fragment

import android.content.Context
import android.content.DialogInterface
import android.content.res.Resources
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.xx.blbl.AppController
import com.xx.blbl.R
import com.xx.blbl.model.StartPageEnum
import com.xx.blbl.model.dm.DmScreenArea
import com.xx.blbl.model.player.VideoCodecEnum
import util.ToastHelper

/**
 * Stores the choice of a settings dialog under the preference of [code] and shows it in the row(s)
 * of that code. Code 0 (theme) recreates the activity to apply it; code 29 is the CDN choice.
 */
class SettingsClickListener(
    private val fragment: SettingsFragment, private val list: Array<String>, private val code: Int
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        val prefs = AppController.instance.getSharedPreferences("BLBL", Context.MODE_PRIVATE)
        if (code == 29) {
            if (which == list.size - 1) {
                showCdnInput(prefs.getString("cdn_domain", "") ?: "")
                return
            }
            val domain = SettingsFragment.cdnHosts.entries.firstOrNull { it.value == list[which] }?.key ?: ""
            prefs.edit().putString("cdn_domain", domain).apply()
            SettingsFragment.updateCommonSettingInfoByTitle(fragment, "CDN选择", list[which])
            ToastHelper.showToast(Toast.LENGTH_SHORT, AppController.instance, "CDN已切换为: " + list[which])
            return
        }
        val editor = prefs.edit()
        when (val value = value(fragment.resources, code, list, which)) {
            is Boolean -> editor.putBoolean(keys[code], value)
            is Float -> editor.putFloat(keys[code], value)
            else -> editor.putInt(keys[code], value as Int)
        }
        editor.apply()
        for ((category, index) in rows(code)) {
            SettingsFragment.updateSettingInfo(fragment, category, index, list[which])
        }
        if (code == 0) {
            fragment.activity?.recreate()
        }
    }

    private fun showCdnInput(domain: String) {
        val context = fragment.requireContext()
        val input = EditText(context)
        input.setText(domain)
        AlertDialog.Builder(context)
            .setTitle("自定义CDN域名")
            .setView(input)
            .setPositiveButton(R.string.confirm, CdnInputClickListener(fragment, input))
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    companion object {
        /** Preference key of each code: 0..4 common rows, 5..13 danmaku rows, 14..28 player rows. */
        val keys = arrayOf(
            "theme", "defaultStartPage", "defaultPlaySpeed", "defaultVideoQuality", "fullscreenEnable",
            "dmMaskEnable", "dmAlpha", "dmTextSize", "dmScreenArea", "dmMaxLine",
            "dmBackscroll", "dmAllowBottom", "dmFilterWeight", "dmColorful",
            "audioQuality", "enableAutoPlay", "enableDanmaku", "forbidBgm", "videoCodec",
            "preform", "playerTextSize", "preformDynamic", "forcePull", "forceGroup",
            "hideProgress", "giveCoinNumber", "hideTime", "forbidReset", "seekStep"
        )

        /** Code of a player row: rows 0 and 2 share the common quality and speed dialogs. */
        fun playerCode(row: Int): Int = when (row) {
            0 -> 3
            1 -> 14
            2 -> 2
            else -> row + 12
        }

        /** Rows (category, index) that show the value of [code]. */
        fun rows(code: Int): List<Pair<Int, Int>> = when (code) {
            0 -> listOf(0 to 1)
            1 -> listOf(0 to 3)
            2 -> listOf(0 to 4, 1 to 2)
            3 -> listOf(0 to 5, 1 to 0)
            4 -> listOf(0 to 6)
            in 5..13 -> listOf(2 to code - 5)
            14 -> listOf(1 to 1)
            else -> listOf(1 to code - 12)
        }

        /** The choices of [code]'s dialog, as the dialog lists them. */
        fun options(res: Resources, code: Int): Array<String> = when (code) {
            0 -> res.getStringArray(R.array.theme_title)
            1 -> StartPageEnum.entries.map { it.showName }.toTypedArray()
            2 -> res.getStringArray(R.array.play_play_speed)
            3 -> res.getStringArray(R.array.play_quality)
            6 -> Array(10) { "${(it + 1) / 10}.${(it + 1) % 10}" }
            7, 20 -> Array(26) { "${30 + it}" }
            8 -> DmScreenArea.entries.map { it.showName }.toTypedArray()
            9 -> Array(9) { "${it + 1}" }
            12 -> Array(11) { if (it < 10) "${it + 1}" else "关" }
            14 -> arrayOf("64kbps", "132kbps", "192kbps")
            18 -> VideoCodecEnum.entries.map { it.showName }.toTypedArray()
            25 -> arrayOf("1", "2")
            28 -> arrayOf("5s", "10s", "15s", "30s")
            else -> arrayOf("开", "关")
        }

        /**
         * The stored value of choice [which]: the index for theme, start page, danmaku area and
         * codec; the quality code for quality; true for 开; else the number in the text (关 = 0).
         */
        fun value(res: Resources, code: Int, list: Array<String>, which: Int): Any = when {
            code == 3 -> res.getIntArray(R.array.play_quality_code)[which]
            code == 0 || code == 1 || code == 8 || code == 18 -> which
            "开" in list -> list[which] == "开"
            list[which].contains('.') -> list[which].toFloat()
            else -> list[which].filter { it.isDigit() }.toIntOrNull() ?: 0
        }
    }
}
