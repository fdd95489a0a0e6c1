/*
 * Groups a feed item's author and content modules; either may be null.
 */
package com.xx.blbl.model.dynamic

class DynamicModulesModel {
    var module_author: DynamicAuthorModel? = null
    var module_dynamic: DynamicContentModel? = null
}
