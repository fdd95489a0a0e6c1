/*
 * Shows a settings screen with five category buttons and an about panel beside one RecyclerView,
 * which swaps between fixed lists of SettingModel rows. initView builds the common, player and
 * danmaku lists once, shows the common list, and launches SettingsCoroutine on the view's
 * lifecycle scope. onClick then swaps the adapter's items and click listener and records the shown
 * list in currentCategory. Companion helpers change one row's info text, writing the backing list
 * and, when that list is on screen, the adapter row. initView must run before onClick or the
 * helpers, because they read its lateinit fields.
 */
package com.xx.blbl.ui.fragment

import adapter.SettingsAdapter
import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.xx.blbl.AppController
import com.xx.blbl.R
import com.xx.blbl.model.SettingModel
import com.xx.blbl.network.NetworkManager
import com.xx.blbl.ui.BaseFragment
import kotlinx.coroutines.launch
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject
import settings.SettingsStore

class SettingsFragment
    : BaseFragment(),
    View.OnClickListener {

    // Koin resolves this eagerly, when the fragment is constructed, unlike the lazily injected
    // field below.
    val settingsStore: SettingsStore = get()
    // Koin resolves this on first read, which in the shown code happens only in the device info
    // branch of onClick.
    val networkManagerLazy: NetworkManager by inject()
    lateinit var recyclerViewSettings: RecyclerView
    lateinit var viewAbout: LinearLayoutCompat
    lateinit var buttonCategoryCommon: LinearLayoutCompat
    lateinit var buttonCategoryPlayer: LinearLayoutCompat
    lateinit var buttonCategoryDm: LinearLayoutCompat
    lateinit var buttonCategoryAbout: LinearLayoutCompat
    lateinit var buttonCategoryDeviceInfo: LinearLayoutCompat
    lateinit var adapter: SettingsAdapter
    // Starts at 0 to match the common list that initView shows first. The about branch of onClick
    // leaves it unchanged, so it still names the list last shown behind the about panel.
    var currentCategory = 0
    lateinit var dataSourceCommon: List<SettingModel>
    lateinit var dataSourcePlayer: List<SettingModel>
    lateinit var dataSourceDm: List<SettingModel>
    // Unlike the other lists, this one is not built in initView and starts empty.
    val deviceInfoItems = ArrayList<SettingModel>()

    private val deviceInfoChangeListener =
        SettingCallback(this, 1)
    private val commonChangeListener =
        DialogOptionClickListener(this, 0)
    private val playerChangeListener =
        SettingCallback(this, 2)
    private val dmChangeListener =
        DialogOptionClickListener(this, 1)

    override val layoutId: Int
        get() = R.layout.fragment_settings

    @SuppressLint("SetTextI18n")
    override fun initView(view: View) {
        title = getString(R.string.settings)
        recyclerViewSettings = view.findViewById(R.id.recycler_view_settings)
        recyclerViewSettings.layoutManager = LinearLayoutManager(view.context)
        adapter = SettingsAdapter()
        recyclerViewSettings.adapter = adapter
        recyclerViewSettings.addItemDecoration(DividerItemDecoration(view.context, DividerItemDecoration.VERTICAL))
        // Two CDN rows are appended after these seven rows, so the common list has nine rows, with
        // the CDN rows at indexes 7 and 8.
        dataSourceCommon = addCdnToList(listOf<SettingModel>(
            SettingModel(getString(R.string.cache), "0.0kb"),
            SettingModel(getString(R.string.theme), "自动"),
            SettingModel(getString(R.string.app_version), "1.5.4"),
            SettingModel(getString(R.string.homepage), "热门"),
            SettingModel(getString(R.string.default_play_speed), "1.0"),
            SettingModel(getString(R.string.default_video_quality), "1080P"),
            SettingModel(getString(R.string.fullscreen_app), "开")
        ))
        dataSourcePlayer = listOf<SettingModel>(
            SettingModel(getString(R.string.max_resolution), "1080P"),
            SettingModel(getString(R.string.max_audio_resolution), "192kbps"),
            SettingModel(getString(R.string.default_play_speed), "1.0"),
            SettingModel(getString(R.string.enable_auto_play), "开"),
            SettingModel(getString(R.string.enable_danmaku), "开"),
            SettingModel(getString(R.string.forbid_bgm), "关"),
            SettingModel(getString(R.string.video_codec), "AVC"),
            SettingModel(getString(R.string.preform), "关"),
            SettingModel(getString(R.string.player_text_size), "40"),
            SettingModel(getString(R.string.preform_dynamic), "关"),
            SettingModel(getString(R.string.force_pull), "关"),
            SettingModel(getString(R.string.force_group), "关"),
            SettingModel(getString(R.string.hide_progress), "关"),
            SettingModel(getString(R.string.give_coin_number), "2"),
            SettingModel(getString(R.string.hide_time), "关"),
            SettingModel(getString(R.string.forbid_reset), "关"),
            SettingModel(getString(R.string.seek_step), "10s")
        )
        dataSourceDm = listOf<SettingModel>(
            SettingModel(getString(R.string.enable_dm_mask), "开"),
            SettingModel(getString(R.string.dm_alpha), "0.6"),
            SettingModel(getString(R.string.dm_text_size), "中号"),
            SettingModel(getString(R.string.dm_screen_area), "1/4"),
            SettingModel(getString(R.string.dm_max_line), "4"),
            SettingModel(getString(R.string.dm_backscroll), "关"),
            SettingModel(getString(R.string.dm_bottom), "关"),
            SettingModel(getString(R.string.dm_filter_weight), "关"),
            SettingModel(getString(R.string.dm_color), "关")
        )
        // The common list, its listener and the selected common button below together match the
        // initial currentCategory of 0.
        adapter.setItems(dataSourceCommon)
        adapter.clickListener = commonChangeListener
        viewAbout = view.findViewById(R.id.layout_about)
        // The safe call leaves the text untouched if the about layout has no text_desc view.
        viewAbout.findViewById<TextView>(R.id.text_desc)?.text = buildAboutDescWithVersion(view.context, getString(R.string.about_desc))
        buttonCategoryCommon = view.findViewById(R.id.button_category_common)
        buttonCategoryCommon.setOnClickListener(this)
        buttonCategoryCommon.isSelected = true
        buttonCategoryPlayer = view.findViewById(R.id.button_category_player)
        buttonCategoryPlayer.setOnClickListener(this)
        buttonCategoryDm = view.findViewById(R.id.button_category_dm)
        buttonCategoryDm.setOnClickListener(this)
        buttonCategoryAbout = view.findViewById(R.id.button_category_about)
        buttonCategoryAbout.setOnClickListener(this)
        buttonCategoryDeviceInfo = view.findViewById(R.id.button_category_device_info)
        buttonCategoryDeviceInfo.setOnClickListener(this)
        try {
            // Tying the coroutine to viewLifecycleOwner cancels it when the fragment's view is
            // destroyed. The catch only sees exceptions thrown synchronously by launch, not those
            // raised inside the coroutine body.
            viewLifecycleOwner.lifecycleScope.launch(
                block = SettingsCoroutine(
                    this,
                    view
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onClick(view: View) {
        // Compares by identity against the stored buttons, so a view matching none of them does
        // nothing. Each list branch shows the list, hides the about panel, sets currentCategory,
        // installs that list and its listener, and selects exactly one button.
        if (view === buttonCategoryCommon) {
            recyclerViewSettings.visibility = View.VISIBLE
            viewAbout.visibility = View.GONE
            currentCategory = 0
            adapter.setItems(dataSourceCommon)
            adapter.clickListener = commonChangeListener
            buttonCategoryCommon.setSelected(true)
            buttonCategoryPlayer.setSelected(false)
            buttonCategoryDm.setSelected(false)
            buttonCategoryAbout.setSelected(false)
            buttonCategoryDeviceInfo.setSelected(false)
        } else if (view === buttonCategoryPlayer) {
            recyclerViewSettings.visibility = View.VISIBLE
            viewAbout.visibility = View.GONE
            currentCategory = 1
            adapter.setItems(dataSourcePlayer)
            adapter.clickListener = playerChangeListener
            buttonCategoryCommon.setSelected(false)
            buttonCategoryPlayer.setSelected(true)
            buttonCategoryDm.setSelected(false)
            buttonCategoryAbout.setSelected(false)
            buttonCategoryDeviceInfo.setSelected(false)
        } else if (view === buttonCategoryDm) {
            recyclerViewSettings.visibility = View.VISIBLE
            viewAbout.visibility = View.GONE
            currentCategory = 2
            adapter.setItems(dataSourceDm)
            adapter.clickListener = dmChangeListener
            buttonCategoryCommon.setSelected(false)
            buttonCategoryPlayer.setSelected(false)
            buttonCategoryDm.setSelected(true)
            buttonCategoryAbout.setSelected(false)
            buttonCategoryDeviceInfo.setSelected(false)
        } else if (view === buttonCategoryAbout) {
            // This branch only toggles visibility and selection; the adapter keeps its last items
            // and listener.
            recyclerViewSettings.visibility = View.GONE
            viewAbout.visibility = View.VISIBLE
            buttonCategoryCommon.setSelected(false)
            buttonCategoryPlayer.setSelected(false)
            buttonCategoryDm.setSelected(false)
            buttonCategoryAbout.setSelected(true)
            buttonCategoryDeviceInfo.setSelected(false)
        } else if (view === buttonCategoryDeviceInfo) {
            recyclerViewSettings.visibility = View.VISIBLE
            viewAbout.visibility = View.GONE
            currentCategory = 4
            adapter.setItems(deviceInfoItems)
            adapter.clickListener = deviceInfoChangeListener
            buttonCategoryCommon.setSelected(false)
            buttonCategoryPlayer.setSelected(false)
            buttonCategoryDm.setSelected(false)
            buttonCategoryAbout.setSelected(false)
            buttonCategoryDeviceInfo.setSelected(true)
            // This runs on every click of the button, so zone info is requested again each time,
            // with a new SettingCallback.
            val networkManager = networkManagerLazy
            networkManager.getZoneInfo(SettingCallback(this, 0))
        }
    }

    // The helpers take the fragment as a parameter and reach its fields from outside. @JvmStatic
    // exposes them to Java callers as static methods.
    companion object {

        /** CDN hosts and their labels in the CDN dialog. */
        val cdnHosts = linkedMapOf(
            "upos-hz-mirrorakam.akamaized.net" to "akamai",
            "upos-sz-mirrorhw.bilivideo.com" to "hw",
            "upos-sz-mirrorcos.bilivideo.com" to "cos",
            "upos-sz-mirrorali.bilivideo.com" to "ali",
            "upos-sz-mirrorbos.bilivideo.com" to "bos"
        )

        /**
         * Updates the info text of one setting row.
         * Categories: 0 common, 1 player, 2 danmaku, 4 device info.
         */
        @JvmStatic
        fun updateSettingInfo(fragment: SettingsFragment, category: Int, index: Int, info: String?) {
            // The index must be valid for the chosen list, because this write has no bounds check
            // of its own. A category other than 0, 1, 2 or 4 changes no list.
            when (category) {
                0 -> fragment.dataSourceCommon[index].info = info
                1 -> fragment.dataSourcePlayer[index].info = info
                2 -> fragment.dataSourceDm[index].info = info
                4 -> fragment.deviceInfoItems[index].info = info
            }
            // The on-screen row changes only when its category is the one shown and 0 <= index <
            // items.size. For example, updateSettingInfo(f, 1, 3, "x") with the player list shown
            // sets row 3 in both lists and redraws only that row through notifyItemChanged(3).
            if (fragment.currentCategory == category) {
                val adapter = fragment.adapter
                if (index >= 0) {
                    val items = adapter.items
                    if (index < items.size) {
                        items[index].info = info
                        adapter.notifyItemChanged(index)
                    }
                }
            }
        }

        @JvmStatic
        fun updateCommonSettingInfoByTitle(fragment: SettingsFragment, title: String, info: String) {
            // Scans in list order and updates only the first row whose title equals title; if none
            // matches, nothing changes. For example, the first CDN row's title matches index 7,
            // which calls updateSettingInfo(fragment, 0, 7, info).
            val list = fragment.dataSourceCommon
            for (i in list.indices) {
                if (title == list[i].title) {
                    updateSettingInfo(fragment, 0, i, info)
                    break
                }
            }
        }

        private fun addCdnToList(list: List<SettingModel>): List<SettingModel> {
            // Copying into a new ArrayList keeps the appended rows out of the list passed in.
            val newList = ArrayList(list)
            val prefs = AppController.instance
                .getSharedPreferences("BLBL", Context.MODE_PRIVATE)
            // A missing key returns the empty default, so the !! does not fail for an absent
            // value.
            val cdn = prefs.getString("cdn_domain", "")!!
            val toast = prefs.getBoolean("cdn_debug_toast", false)
            // The elvis applies only inside the else branch. An empty domain gets the first fixed
            // label, "upos-sz-mirrorali.bilivideo.com" gets "ali" from cdnHosts, and any other
            // stored domain gets the last fixed label.
            val cdnInfo = if (cdn.isEmpty()) "自动" else cdnHosts[cdn] ?: "自定义"
            newList.add(SettingModel("CDN选择", cdnInfo))
            newList.add(SettingModel("播放CDN域名调试", if (toast) "开" else "关"))
            return newList
        }

        private fun buildAboutDescWithVersion(context: Context, rawDesc: String): String {
            // On success, the result is rawDesc, then a blank line, then the version name followed
            // by the version code in parentheses, all wrapped in literal double quotes. For
            // example, name 1.0 and code 5 end the text with "1.0 (5)".
            return try {
                val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                val versionName = packageInfo.versionName
                val versionCode = packageInfo.versionCode
                "\"$rawDesc\n\n版本号：$versionName ($versionCode)\""
            } catch (e: Exception) {
                // Any exception, such as a failed package lookup, returns rawDesc unchanged,
                // without the quotes or version line.
                rawDesc
            }
        }
    }
}
