/*
 * Routes a tap on a settings list row to the action or choice dialog for that row. The
 * constructor's kind picks one of two row tables: 0 for the first, any other value for the second.
 * The tapped position then picks the row within that table. Most rows build an AlertDialog from a
 * string list and hand the list, plus a numeric code, to SettingsClickListener, which handles the
 * pick; the code tells that listener which setting the list belongs to. A null item view, or a
 * position not in the table, does nothing, since every dialog is built from item.context.
 */
package com.xx.blbl.ui.fragment

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.microsoft.appcenter.distribute.Distribute
import com.xx.blbl.R
import com.xx.blbl.model.StartPageEnum
import com.xx.blbl.model.dm.DmScreenArea
import kotlinx.coroutines.launch
import listener.OnItemClickListener

/**
 * Holds the settings fragment and a kind. The same fragment instance is passed to every listener
 * and action started here, so they all act on that one fragment.
 */
class DialogOptionClickListener(
    private val fragment: SettingsFragment, private val kind: Int
) : OnItemClickListener {
    /**
     * Position is the row index in the tapped list, and the dialog shown and the code passed along
     * both follow from kind and position. For example, kind 0 with position 4 opens the play-speed
     * list with code 2.
     */
    override fun onClick(item: View?, position: Int) {
        when (kind) {
            0 -> {
                // The view is the only context source for the dialogs, so a null view ends the
                // call for every position in this table.
                if (item != null) {
                    when (position) {
                        0 -> {
                            // Skipped entirely when mainActivity is null. The action receives that
                            // activity plus the fragment, and is started in
                            // fragment.viewScope().
                            fragment.mainActivity?.let { fragmentContext ->
                                fragment.viewScope().launch(block = ClearCacheAction(fragmentContext, fragment))
                            }
                        }
                        1 -> {
                            // Theme titles come from the R.array.theme_title resource, and
                            // SettingsClickListener with code 0 reads the picked index against
                            // this same array.
                            val list = item.context.resources.getStringArray(R.array.theme_title)
                            val builder = AlertDialog.Builder(item.context)
                            builder.setTitle(R.string.pick_theme)
                            builder.setItems(list, SettingsClickListener(fragment, list, 0))
                            builder.show()
                        }
                        2 -> {
                            // No dialog is shown here: this asks the App Center Distribute SDK to
                            // check for an app update.
                            Distribute.checkForUpdate()
                        }

                        3 -> {
                            // Nine start-page names. The picked index is the position in this
                            // order, so Recommend is 0 and LaterWatch is 8, and reordering this
                            // list changes which page an index means.
                            val list = arrayOf(
                                StartPageEnum.Recommend.showName,
                                StartPageEnum.Hot.showName,
                                StartPageEnum.Category.showName,
                                StartPageEnum.Dynamic.showName,
                                StartPageEnum.History.showName,
                                StartPageEnum.Collection.showName,
                                StartPageEnum.FollowingAnimation.showName,
                                StartPageEnum.FollowingSeries.showName,
                                StartPageEnum.LaterWatch.showName
                            )
                            val builder = AlertDialog.Builder(item.context)
                            builder.setTitle(R.string.pick_start_page)
                            builder.setItems(list, SettingsClickListener(fragment, list, 1))
                            builder.show()
                        }

                        4 -> {
                            // Speed labels come from R.array.play_play_speed, and code 2 tells
                            // SettingsClickListener the picked index refers to that array.
                            val list = item.context.resources.getStringArray(R.array.play_play_speed)
                            val builder = AlertDialog.Builder(item.context)
                            builder.setTitle(R.string.pick_play_speed)
                            builder.setItems(list, SettingsClickListener(fragment, list, 2))
                            builder.show()
                        }

                        5 -> {
                            // Quality labels come from R.array.play_quality and are sent with code
                            // 3.
                            val list = item.context.resources.getStringArray(R.array.play_quality)
                            val builder = AlertDialog.Builder(item.context)
                            builder.setTitle(R.string.set_play_quality)
                            builder.setItems(list, SettingsClickListener(fragment, list, 3))
                            builder.show()
                        }

                        6 -> {
                            // Two entries, "开" at index 0 and "关" at index 1. Code 4 tells
                            // SettingsClickListener this list is the history setting.
                            val list = arrayOf("开", "关")
                            val builder = AlertDialog.Builder(item.context)
                            builder.setTitle(R.string.history_control)
                            builder.setItems(list, SettingsClickListener(fragment, list, 4))
                            builder.show()
                        }

                        7 -> {
                            // Seven entries, with "自动" first and "自定义..." last at index 6. This
                            // list is sent with code 29 rather than the next number in this
                            // table's 0 to 4 run.
                            val list = arrayOf(
                                "自动",
                                "akamai",
                                "hw",
                                "cos",
                                "ali",
                                "bos",
                                "自定义..."
                            )
                            val builder = AlertDialog.Builder(item.context)
                            builder.setTitle("CDN选择")
                            builder.setItems(list, SettingsClickListener(fragment, list, 29))
                            builder.show()
                        }

                        8 -> {
                            // This list puts "关" at index 0 and "开" at index 1, the reverse of the
                            // other two-entry lists. Its picks go to CdnDebugOptionClickListener,
                            // not SettingsClickListener.
                            val list = arrayOf("关", "开")
                            val builder = AlertDialog.Builder(item.context)
                            builder.setTitle("播放CDN域名调试")
                            builder.setItems(list, CdnDebugOptionClickListener(fragment, list))
                            builder.show()
                        }

                    }

                }
            }

            else -> {
                // Any kind other than 0 uses this second table, whose codes run from 5 to 13 in
                // position order.
                if (item != null) {
                    when (position) {
                        0 -> {
                            val list = arrayOf("开", "关")
                            val builder = AlertDialog.Builder(item.context)
                            builder.setTitle(R.string.set_auto_next)
                            builder.setItems(list, SettingsClickListener(fragment, list, 5))
                            builder.show()
                        }

                        1 -> {
                            // Ten values from 0.1 to 1.0 in steps of 0.1, so picking index 4
                            // selects "0.5".
                            val list = arrayOf(
                                "0.1",
                                "0.2",
                                "0.3",
                                "0.4",
                                "0.5",
                                "0.6",
                                "0.7",
                                "0.8",
                                "0.9",
                                "1.0"
                            )
                            val builder = AlertDialog.Builder(item.context)
                            builder.setTitle(R.string.set_new_secondary_reply_set_list_because_there_are_so_many)
                            builder.setItems(list, SettingsClickListener(fragment, list, 6))
                            builder.show()
                        }

                        2 -> {
                            // Twenty-six entries from 30 to 55. Index i holds 30 + i, so index 10
                            // is "40".
                            val list = arrayOf(
                                "30",
                                "31",
                                "32",
                                "33",
                                "34",
                                "35",
                                "36",
                                "37",
                                "38",
                                "39",
                                "40",
                                "41",
                                "42",
                                "43",
                                "44",
                                "45",
                                "46",
                                "47",
                                "48",
                                "49",
                                "50",
                                "51",
                                "52",
                                "53",
                                "54",
                                "55"
                            )
                            val builder = AlertDialog.Builder(item.context)
                            builder.setTitle(R.string.set_max_float_list1)
                            builder.setItems(list, SettingsClickListener(fragment, list, 7))
                            builder.show()
                        }

                        3 -> {
                            // Six screen-area names in ascending order, from OneEighth at index 0
                            // to Full at index 5.
                            val list = arrayOf(
                                DmScreenArea.OneEighth.showName,
                                DmScreenArea.OneSixth.showName,
                                DmScreenArea.Quarter.showName,
                                DmScreenArea.Half.showName,
                                DmScreenArea.ThreeQuarter.showName,
                                DmScreenArea.Full.showName
                            )
                            val builder = AlertDialog.Builder(item.context)
                            builder.setTitle(R.string.set_dm_area)
                            builder.setItems(list, SettingsClickListener(fragment, list, 8))
                            builder.show()
                        }

                        4 -> {
                            // Nine entries, where index i holds i + 1.
                            val list = arrayOf("1", "2", "3", "4", "5", "6", "7", "8", "9")
                            val builder = AlertDialog.Builder(item.context)
                            builder.setTitle(R.string.set_max_center_list)
                            builder.setItems(list, SettingsClickListener(fragment, list, 9))
                            builder.show()
                        }

                        5 -> {
                            val list = arrayOf("开", "关")
                            val builder = AlertDialog.Builder(item.context)
                            builder.setTitle(R.string.set_to_scale_by_dm)
                            builder.setItems(list, SettingsClickListener(fragment, list, 10))
                            builder.show()
                        }

                        6 -> {
                            val list = arrayOf("开", "关")
                            val builder = AlertDialog.Builder(item.context)
                            builder.setTitle(R.string.set_to_scale_limit_dm)
                            builder.setItems(list, SettingsClickListener(fragment, list, 11))
                            builder.show()
                        }

                        7 -> {
                            // Eleven entries: "1" to "10" at indices 0 to 9, and "关" at index 10.
                            val list =
                                arrayOf("1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "关")
                            val builder = AlertDialog.Builder(item.context)
                            builder.setTitle(R.string.set_dm_sync_playback_list)
                            builder.setItems(list, SettingsClickListener(fragment, list, 12))
                            builder.show()
                        }

                        8 -> {
                            // Same two-entry order as the other switches in this table, "开" then
                            // "关", sent with code 13.
                            val list = arrayOf("开", "关")
                            val builder = AlertDialog.Builder(item.context)
                            builder.setTitle(R.string.speed_up_on)
                            builder.setItems(list, SettingsClickListener(fragment, list, 13))
                            builder.show()
                        }
                    }
                }
            }
        }
    }
}
