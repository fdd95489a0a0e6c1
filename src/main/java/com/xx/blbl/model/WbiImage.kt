/*
 * Holds the img_url and sub_url text carried as wbi_img in UserDetailInfoModel.
 */
package com.xx.blbl.model

class WbiImage {
    var img_url: String = ""
    var sub_url: String = ""
}
