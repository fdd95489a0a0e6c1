/*
 * One option of an index filter row: its label name and query value.
 */
package com.xx.blbl.model.series

class AllSeriesFilterOption {
    var name: String = ""
    var value: String = ""
}
