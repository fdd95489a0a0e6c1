/*
 * Favorite folder list together with a count field defaulting to zero.
 */
package com.xx.blbl.network.response

import com.xx.blbl.model.favorite.FolderDetailModel

class FavoriteFoldersWrapper {
    var count: Int = 0
    var list: List<FolderDetailModel>? = null
}
