package com.xx.blbl.model.series

/**
 * One filter row of the all-series index: key is the query name, currentSelect the chosen option.
 */
class AllSeriesFilterModel {
    var key: String = ""
    var name: String = ""
    var options: List<AllSeriesFilterOption>? = null
    var currentSelect: Int = 0
}
