/*
 * Content module of a feed item; major wraps the posted archive.
 */
package com.xx.blbl.model.dynamic

class DynamicContentModel {
    var major: DynamicMajorModel? = null
}
