package com.xx.blbl.model.series

/**
 * One lane of the animation or cinema page: its title and series.
 */
class SeriesModuleModel {
    var title: String = ""
    var items: List<SeriesModel>? = null
}
