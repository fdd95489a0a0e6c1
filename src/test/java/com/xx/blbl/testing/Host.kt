package com.xx.blbl.testing

import android.content.Context
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import androidx.test.platform.app.InstrumentationRegistry
import com.xx.blbl.network.NetResultCallback
import com.xx.blbl.network.NetworkManager
import com.xx.blbl.network.response.BaseResponse
import com.xx.blbl.model.user.ScanQrModel
import com.xx.blbl.model.user.SignInResultModel
import com.xx.blbl.ui.MainActivity
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowViewRootImpl
import stubs.site.SiteServer
import java.time.Duration

/** What the device does for the app under Robolectric: the site, the D-pad, the main looper. */
object Host {
    private var server: SiteServer? = null

    val prefs get() = RuntimeEnvironment.getApplication().getSharedPreferences("BLBL", Context.MODE_PRIVATE)

    /** A fresh site stand-in (state from an earlier test is gone), with the app pointed at it. */
    fun site(): SiteServer {
        server?.stop()
        return SiteServer.start(0).also {
            server = it
            prefs.edit().putString("api_host", it.baseUrl).commit()
        }
    }

    /** Starts MainActivity as a TV does: agreement accepted unless asked, D-pad mode, window focused. */
    fun launch(agreed: Boolean = true): ActivityController<MainActivity> {
        if (agreed) prefs.edit().putBoolean("userAgree", true).commit()
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup().windowFocusChanged(true)
        track(controller.get())
        idle()
        return controller
    }

    /** Robolectric's Activity.getCurrentFocus only returns what is set on its shadow: keep it set. */
    fun track(activity: MainActivity) {
        activity.window.decorView.viewTreeObserver.addOnGlobalFocusChangeListener { _, now ->
            shadowOf(activity).setCurrentFocus(now)
        }
        shadowOf(activity).setCurrentFocus(activity.window.decorView.findFocus())
    }

    /** The window keys go to: a showing dialog's, else the activity's. */
    fun topWindow(activity: MainActivity): View =
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView ?: activity.window.decorView

    /** Key presses through the top window's input stages, so unhandled D-pad keys move focus. */
    fun press(activity: MainActivity, vararg keyCodes: Int) {
        for (code in keyCodes) {
            val root = topWindow(activity)
            // A dialog gets the window focus when it shows on a device; keys are dropped without it.
            if (!root.hasWindowFocus()) Shadow.extract<ShadowViewRootImpl>(root.viewRootImpl).callWindowFocusChanged(true)
            root.viewRootImpl.dispatchInputEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
            idle()
            root.viewRootImpl.dispatchInputEvent(KeyEvent(KeyEvent.ACTION_UP, code))
            idle()
        }
    }

    /** Lets time pass until [done] holds (network answers arrive on the main looper); false on timeout. */
    fun waitFor(timeoutMs: Long = 5000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            idle(10)
            if (done()) return true
        }
        return done()
    }

    /**
     * Runs pending main-looper work; with [ms], lets that much time pass, so delayed work runs too. The player's
     * clock moves only with the main looper's: steps of 10 ms let it play at about real speed.
     */
    fun idle(ms: Long = 0) {
        val end = System.currentTimeMillis() + ms
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(if (ms > 0) 10 else 0))
            if (ms > 0) Thread.sleep(10)
        } while (System.currentTimeMillis() < end)
    }

    /** Signs in through the app's own QR calls against the stand-in (it confirms on the third poll). */
    fun signIn() {
        val network = GlobalContext.get().get<NetworkManager>()
        var key: String? = null
        network.getQRLoginInfo(object : NetResultCallback<BaseResponse<ScanQrModel>> {
            override fun onResponse(data: BaseResponse<ScanQrModel>?) { key = data?.data?.qrcode_key }
            override fun onFailure(t: Throwable) = throw t
        })
        check(waitFor { key != null })
        var code = -1
        while (code != 0) {
            var answer: Int? = null
            network.checkSignInResult(key!!, object : NetResultCallback<BaseResponse<SignInResultModel>> {
                override fun onResponse(data: BaseResponse<SignInResultModel>?) { answer = data?.data?.code ?: -2 }
                override fun onFailure(t: Throwable) = throw t
            })
            check(waitFor { answer != null })
            code = answer!!
            check(code == 0 || code == 86101 || code == 86090) { "sign-in poll answered $code" }
        }
    }
}
