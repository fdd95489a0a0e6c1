/*
 * Serializable DASH segment base holding initialization and index_range, both as text.
 */
package com.xx.blbl.model.player

import java.io.Serializable

class DashSegmentBaseModel : Serializable {
    var initialization: String = ""
    var index_range: String = ""
}
