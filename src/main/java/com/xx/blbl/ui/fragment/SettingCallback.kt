package com.xx.blbl.ui.fragment

import android.os.Build
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.xx.blbl.model.SettingModel
import com.xx.blbl.model.common.ZoneModel
import com.xx.blbl.network.NetResultCallback
import com.xx.blbl.network.response.BaseResponse
import listener.OnItemClickListener
import util.ToastHelper

/**
 * kind 0 receives the zone info and fills the device-info rows, kind 1 takes clicks on those rows
 * (nothing to choose there), kind 2 opens the dialog of a player row.
 */
class SettingCallback(
    private val fragment: SettingsFragment, private val kind: Int
) : OnItemClickListener, NetResultCallback<BaseResponse<ZoneModel>> {

    override fun onClick(view: View?, position: Int) {
        if (kind != 2 || view == null) {
            return
        }
        val code = SettingsClickListener.playerCode(position)
        val list = SettingsClickListener.options(view.resources, code)
        val builder = AlertDialog.Builder(view.context)
        builder.setTitle(fragment.dataSourcePlayer[position].title)
        builder.setItems(list, SettingsClickListener(fragment, list, code))
        builder.show()
    }

    override fun onResponse(data: BaseResponse<ZoneModel>?) {
        showDeviceInfo(data?.data)
    }

    override fun onFailure(t: Throwable) {
        showDeviceInfo(null)
        fragment.context?.let { ToastHelper.showToast(Toast.LENGTH_SHORT, it, "获取网络信息失败: " + t.message) }
    }

    private fun showDeviceInfo(zone: ZoneModel?) {
        val store = fragment.settingsStore
        val items = fragment.deviceInfoItems
        items.clear()
        if (zone != null) {
            items.add(SettingModel("IP地址", zone.addr))
            items.add(SettingModel("国家/地区", listOf(zone.country, zone.province, zone.city).filter { it.isNotEmpty() }.joinToString(" ")))
            items.add(SettingModel("运营商", zone.isp))
        }
        items.add(SettingModel("设备型号", Build.MODEL))
        items.add(SettingModel("Android版本", Build.VERSION.RELEASE))
        items.add(SettingModel("屏幕尺寸", "${store.screenWidth}x${store.screenHeight}"))
        if (fragment.currentCategory == 4) {
            fragment.adapter.setItems(items)
        }
    }
}
