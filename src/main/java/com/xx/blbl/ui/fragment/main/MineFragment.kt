/*
 * Shows the signed-in user's profile or, when nobody is signed in, a QR sign-in panel, and
 * switches between the two layouts in place. loadUser asks for the user detail. showUser fills the
 * name, level, coins and avatar, then either starts the QR panel or stops it and fetches the
 * follow and post counts for showStat. The signedIn flag set there decides what the sign-out
 * button does. Reloads come from EventBus strings received between onStart and onStop, and the QR
 * helper is stopped when the view goes so its polling does not outlive the layout.
 */
package com.xx.blbl.ui.fragment.main

import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.xx.blbl.R
import com.xx.blbl.model.user.SignOutModel
import com.xx.blbl.model.user.UserDetailInfoModel
import com.xx.blbl.model.user.UserStatModel
import com.xx.blbl.network.NetResultCallback
import com.xx.blbl.network.NetworkManager
import com.xx.blbl.network.response.BaseResponse
import com.xx.blbl.ui.UserInfoCallback
import com.xx.blbl.ui.fragment.BaseTabFragment
import com.xx.blbl.ui.fragment.user.QrSignIn
import image.ImageLoader
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.inject
import util.ToastHelper

/**
 * Mine tab. Signed in: the user's name, avatar, level, coins and counts, and sign-out. Signed out:
 * the QR sign-in panel (loginLayout); the button of the user panel opens it again. The user panel
 * also opens the lane pages of series (their "more" opens all series).
 */
class MineFragment : BaseTabFragment() {
    /**
     * Both panels sit in one layout, and setLoginVisible shows exactly one of them.
     */
    var loginLayout: View? = null
    var infoLayout: View? = null
    var codeText: AppCompatTextView? = null
    var qrSignIn: QrSignIn? = null
    /**
     * Only showUser sets this. It stays false until the first user answer arrives, so an early
     * click on the button opens the sign-in panel.
     */
    var signedIn = false
    val networkManager: NetworkManager by inject()

    override val layoutId: Int get() = R.layout.fragment_mine

    override fun onStart() {
        super.onStart()
        // The fragment is registered only while started, so events posted while the tab is stopped
        // never reach it.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun initView(view: View) {
        loginLayout = view.findViewById(R.id.view_login)
        infoLayout = view.findViewById(R.id.view_info)
        // The success callback is empty, so the panels switch only when a later user answer
        // reaches showUser.
        qrSignIn = QrSignIn(this, view) {}
        codeText = qrSignIn?.codeText
        view.findViewById<View>(R.id.button_sign_out).setOnClickListener {
            // This is one button for both states: signed in, it signs out; signed out, it shows
            // the QR panel again without fetching a new code.
            if (signedIn) signOut() else setLoginVisible(true)
        }
        // The lane pages of the two types: 1 animation, 2 cinema.
        view.findViewById<View>(R.id.button_animation).setOnClickListener { openLanes(1, R.string.animation) }
        view.findViewById<View>(R.id.button_cinema).setOnClickListener { openLanes(2, R.string.film_and_television) }
        // Nothing is filled in until this answer arrives.
        loadUser()
    }

    // "updateUserInfo" follows every user-info answer, also the one after a sign-in.
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: String?) {
        // Either of the two strings reloads the user from the network, and any other string is
        // ignored.
        when (event) {
            "updateUserInfo", "clickTab5" -> loadUser()
        }
    }

    fun loadUser() {
        networkManager.getUserDetailInfo(object : NetResultCallback<BaseResponse<UserDetailInfoModel>> {
            override fun onResponse(data: BaseResponse<UserDetailInfoModel>?) {
                val user = data?.data
                // The answer may arrive after the view is destroyed, and then nothing is touched.
                if (view == null) return
                // A user whose isLogin is not true counts as signed out, the same as a missing
                // answer, so showUser receives null.
                showUser(if (user?.isLogin == true) user else null)
            }

            override fun onFailure(t: Throwable) {
                t.printStackTrace()
            }
        })
    }

    fun showUser(user: UserDetailInfoModel?) {
        val root = view ?: return
        val signedOut = user == null
        signedIn = !signedOut
        // When signed out, each text field is cleared and the name shows need_sign_in; a missing
        // level_info shows level 0.
        root.findViewById<AppCompatTextView>(R.id.text_name).text = user?.uname ?: getString(R.string.need_sign_in)
        root.findViewById<AppCompatTextView>(R.id.text_level).text =
            if (user == null) "" else getString(R.string.level_, user.level_info?.current_level ?: 0)
        root.findViewById<AppCompatTextView>(R.id.text_coin).text =
            if (user == null) "" else getString(R.string.coin_, user.money)
        ImageLoader.loadImage(user?.face, root.findViewById<AppCompatImageView>(R.id.image_face))
        // The button label follows the state just stored in signedIn.
        root.findViewById<TextView>(R.id.button_sign_out).setText(if (signedOut) R.string.sign_in else R.string.sign_out)
        // When signed out, the counts are cleared, the QR panel is shown and a fresh code is
        // fetched; the counts request is skipped.
        if (signedOut) {
            showStat(null)
            setLoginVisible(true)
            getVerifyCode()
            return
        }
        // Polling of the old code stops before its panel is hidden, because the user is already
        // signed in.
        qrSignIn?.stop()
        setLoginVisible(false)
        // The counts come from a second request, and until it answers the previous counts stay on
        // screen.
        networkManager.getUserStat(object : NetResultCallback<BaseResponse<UserStatModel>> {
            override fun onResponse(data: BaseResponse<UserStatModel>?) {
                showStat(data?.data)
            }

            override fun onFailure(t: Throwable) {
                t.printStackTrace()
            }
        })
    }

    fun showStat(stat: UserStatModel?) {
        // It returns quietly when the view is gone, which can happen when the counts answer
        // arrives late.
        val root = view ?: return
        root.findViewById<AppCompatTextView>(R.id.text_following).text =
            if (stat == null) "" else getString(R.string.following_count_, stat.following)
        root.findViewById<AppCompatTextView>(R.id.text_follower).text =
            if (stat == null) "" else getString(R.string.follower_count_, stat.follower)
        root.findViewById<AppCompatTextView>(R.id.text_dynamic).text =
            if (stat == null) "" else getString(R.string.dynamic_count_, stat.dynamic_count)
    }

    /**
     * type and title reach LaneFragment as arguments under the keys "type" and "title", and the
     * title resource is turned into text here.
     */
    fun openLanes(type: Int, title: Int) {
        val fragment = LaneFragment()
        fragment.arguments = Bundle().apply {
            putInt("type", type)
            putString("title", getString(title))
        }
        mainActivity?.showFragment(fragment, "lanes")
    }

    fun setLoginVisible(visible: Boolean) {
        // visible=true means the QR panel; the info panel always takes the opposite state.
        loginLayout?.visibility = if (visible) View.VISIBLE else View.GONE
        infoLayout?.visibility = if (visible) View.GONE else View.VISIBLE
    }

    fun getVerifyCode() {
        qrSignIn?.start()
    }

    // Afterwards the app asks for the user again, which shows the signed-out state everywhere.
    fun signOut() {
        networkManager.signOut(object : NetResultCallback<BaseResponse<SignOutModel>> {
            override fun onResponse(data: BaseResponse<SignOutModel>?) {
                // A reply with a non-zero code is handled like a failed request, so its message
                // reaches the toast.
                if (data?.code != 0) {
                    onFailure(Throwable(data?.message))
                    return
                }
                // This runs only when the activity is present; otherwise a successful sign-out
                // leaves this screen unchanged.
                mainActivity?.let { networkManager.getUserDetailInfo(UserInfoCallback(it)) }
            }

            override fun onFailure(t: Throwable) {
                // No toast is shown once the fragment is detached, and a null message shows an
                // empty toast.
                context?.let { ToastHelper.showToast(Toast.LENGTH_SHORT, it, t.message ?: "") }
            }
        })
    }

    override fun onDestroyView() {
        // Stopping before the reference is dropped cancels the scheduled poll and makes later poll
        // answers be ignored, so the removed views are not updated.
        qrSignIn?.stop()
        qrSignIn = null
        loginLayout = null
        infoLayout = null
        codeText = null
        super.onDestroyView()
    }
}
