/*
 * Holds only a nullable list of series modules named modules.
 */
package com.xx.blbl.network.response

import com.xx.blbl.model.series.SeriesModuleModel

class GetLaneWrapper {
    var modules: List<SeriesModuleModel>? = null
}
