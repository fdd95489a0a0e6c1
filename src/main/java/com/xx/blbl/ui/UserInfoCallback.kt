package com.xx.blbl.ui

import android.widget.ImageView
import com.xx.blbl.R
import com.xx.blbl.model.user.UserDetailInfoModel
import com.xx.blbl.network.NetResultCallback
import com.xx.blbl.network.NetworkManager
import com.xx.blbl.network.response.BaseResponse
import image.ImageLoader
import org.greenrobot.eventbus.EventBus
import org.koin.android.ext.android.get

/**
 * 当前用户信息：更新登录状态与 WBI 签名信息，在 Tab 栏显示头像。
 */
class UserInfoCallback(private val activity: MainActivity) :
    NetResultCallback<BaseResponse<UserDetailInfoModel>> {
    override fun onResponse(data: BaseResponse<UserDetailInfoModel>?) {
        val info = data?.data ?: return
        activity.settings.isLoggedIn = info.isLogin
        activity.settings.userId = info.mid
        info.wbi_img?.let { activity.get<NetworkManager>().setWbiInfo(it) }
        val avatar = activity.findViewById<ImageView>(R.id.image_avatar) ?: return
        if (info.isLogin) {
            ImageLoader.loadImage(info.face, avatar)
        } else {
            avatar.setImageResource(R.drawable.bg_avatar)
        }
        EventBus.getDefault().post("updateUserInfo")
    }

    override fun onFailure(t: Throwable) {
        t.printStackTrace()
    }
}
