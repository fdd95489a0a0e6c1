/*
 * Hot-word list with its own code field but no message field.
 */
package com.xx.blbl.network.response

import com.xx.blbl.model.search.HotWordModel

class HotWordWrapper {
    var code: Int = 0
    var list: List<HotWordModel>? = null
}
