/*
 * One feed item: its id text, its type and its modules.
 */
package com.xx.blbl.model.dynamic

class DynamicItemModel {
    var id_str: String = ""
    var type: String = ""
    var modules: DynamicModulesModel? = null
}
