/*
 * Runs one QR sign-in cycle on an inflated layout. start stops any running cycle, requests a key
 * and link, draws the link as a 400-pixel QR bitmap and schedules a poll. The poll runs on the
 * main looper two seconds later and checks the key, and each answer either ends the cycle or
 * schedules the next poll, so at most one poll is pending. qrcodeKey is the shared state: stop
 * clears it, and any answer for a key that is no longer current is ignored. Owners call stop when
 * their view goes.
 */
package com.xx.blbl.ui.fragment.user

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.xx.blbl.R
import com.xx.blbl.model.user.ScanQrModel
import com.xx.blbl.model.user.SignInResultModel
import com.xx.blbl.network.NetResultCallback
import com.xx.blbl.network.NetworkManager
import com.xx.blbl.network.response.BaseResponse
import org.greenrobot.eventbus.EventBus
import org.koin.android.ext.android.get

/**
 * QR sign-in of the Mine tab and the sign-in page (layout view_qr_sign_in): asks for a code,
 * shows it as a QR image and as text, then polls its state every two seconds until the sign-in
 * succeeds (posts "signIn", then onSuccess) or the code expires. A click on the image fetches a
 * new code.
 */
class QrSignIn(val fragment: Fragment, view: View, val onSuccess: () -> Unit) {
    val qrImage: AppCompatImageView = view.findViewById(R.id.image_qr)
    val codeText: AppCompatTextView = view.findViewById(R.id.text_code)
    val networkManager: NetworkManager = fragment.get()
    /**
     * Because this handler uses the main looper, polls and their rescheduling run on the UI
     * thread.
     */
    val handler = Handler(Looper.getMainLooper())
    // Empty while no code is waiting for its result.
    var qrcodeKey = ""
    /**
     * The runnable reads qrcodeKey when it runs rather than when it is created, so it checks the
     * current code.
     */
    val poll = Runnable { check(qrcodeKey) }

    init {
        // A click on the image discards the current code and asks for a new one.
        qrImage.setOnClickListener { start() }
    }

    fun start() {
        // The key is cleared first, so answers for the previous code are dropped while the new one
        // loads.
        stop()
        networkManager.getQRLoginInfo(object : NetResultCallback<BaseResponse<ScanQrModel>> {
            override fun onResponse(data: BaseResponse<ScanQrModel>?) {
                val model = data?.data
                // An empty key is treated as a failure, and the message passed on may be null.
                if (model == null || model.qrcode_key.isEmpty()) {
                    onFailure(Throwable(data?.message))
                    return
                }
                qrcodeKey = model.qrcode_key
                qrImage.setImageBitmap(qrBitmap(model.url, 400))
                codeText.text = model.url
                schedule()
            }

            override fun onFailure(t: Throwable) {
                // getString needs an attached fragment, hence the isAdded check; no polling is
                // scheduled on this path.
                if (fragment.isAdded) codeText.text = fragment.getString(R.string.qr_load_failed)
            }
        })
    }

    fun stop() {
        qrcodeKey = ""
        handler.removeCallbacks(poll)
    }

    fun schedule() {
        // Removing the runnable first keeps a single pending poll even when schedule is called
        // twice.
        handler.removeCallbacks(poll)
        handler.postDelayed(poll, 2000)
    }

    fun check(key: String) {
        // An empty key means stopped, so a poll that fires after stop sends nothing.
        if (key.isEmpty()) return
        networkManager.checkSignInResult(key, object : NetResultCallback<BaseResponse<SignInResultModel>> {
            override fun onResponse(data: BaseResponse<SignInResultModel>?) {
                // A newer code or stop() replaced this one.
                if (key != qrcodeKey) return
                // Code 0 ends the cycle with the signIn event and the callback, 86038 ends it
                // showing qr_expired, and any other or missing code polls again in two seconds.
                when (data?.data?.code) {
                    0 -> {
                        stop()
                        EventBus.getDefault().post("signIn")
                        onSuccess()
                    }
                    86038 -> {
                        stop()
                        if (fragment.isAdded) codeText.text = fragment.getString(R.string.qr_expired)
                    }
                    else -> schedule()
                }
            }

            override fun onFailure(t: Throwable) {
                // A network failure keeps polling the same code unless that code was replaced in
                // the meantime.
                if (key == qrcodeKey) schedule()
            }
        })
    }

    companion object {
        fun qrBitmap(text: String, size: Int): Bitmap {
            // The loops below use the matrix's own width and height instead of assuming size.
            val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size)
            val width = matrix.width
            val height = matrix.height
            // Pixels are filled row by row: index it maps to x = it % width and y = it / width, so
            // with width 400, index 401 is (1, 1). Set modules are black.
            val pixels = IntArray(width * height) { if (matrix[it % width, it / width]) Color.BLACK else Color.WHITE }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
        }
    }
}
