package com.xx.blbl.ui.fragment.user

import android.view.View
import com.xx.blbl.R
import com.xx.blbl.ui.BaseFragment

/**
 * Sign-in page: the QR sign-in; on success it goes back.
 */
class SignInFragment : BaseFragment() {
    var qrSignIn: QrSignIn? = null

    override val layoutId: Int get() = R.layout.fragment_sign_in

    override fun initView(view: View) {
        // Signed in, the page goes as on Back, which also gives focus back.
        qrSignIn = QrSignIn(this, view) { mainActivity?.onBackPressed() }
        qrSignIn?.start()
        qrSignIn?.qrImage?.requestFocus()
    }

    override fun onDestroyView() {
        qrSignIn?.stop()
        qrSignIn = null
        super.onDestroyView()
    }
}
