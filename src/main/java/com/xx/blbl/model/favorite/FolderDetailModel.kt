/*
 * Answer of getFavoriteDetail: a folder's ids, mid, title, cover and media_count.
 */
package com.xx.blbl.model.favorite

class FolderDetailModel {
    var id: Long = 0
    var fid: Long = 0
    var mid: Long = 0
    var title: String = ""
    var cover: String = ""
    var media_count: Int = 0
}
