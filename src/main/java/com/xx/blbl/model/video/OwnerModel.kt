/*
 * Serializable uploader of a video: mid, plus a nullable name and avatar.
 */
package com.xx.blbl.model.video

import java.io.Serializable

class OwnerModel : Serializable {
    var mid: Long = 0
    var name: String? = null
    var face: String? = null
}
