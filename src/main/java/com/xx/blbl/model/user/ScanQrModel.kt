/*
 * Answer of getSignInQrCode: the QR content url and the key used for polling.
 */
package com.xx.blbl.model.user

class ScanQrModel {
    var url: String = ""
    var qrcode_key: String = ""
}
