package com.xx.blbl.model.user

/**
 * Poll answer of the QR sign-in: code 0 signed in, 86038 expired, 86090 scanned, 86101 not scanned.
 */
class SignInResultModel {
    var code: Int = 0
    var message: String = ""
    var url: String = ""
    var refresh_token: String = ""
    var timestamp: Long = 0
}
