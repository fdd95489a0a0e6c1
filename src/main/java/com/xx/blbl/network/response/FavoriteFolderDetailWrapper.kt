/*
 * Detail of one favorite folder: its info model, a list of media models and a has_more flag.
 */
package com.xx.blbl.network.response

import com.xx.blbl.model.favorite.FavoriteMediaModel
import com.xx.blbl.model.favorite.FolderDetailModel

class FavoriteFolderDetailWrapper {
    var info: FolderDetailModel? = null
    var medias: List<FavoriteMediaModel>? = null
    var has_more: Boolean = false
}
