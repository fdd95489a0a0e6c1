/*
 * Main body of a feed item's content; archive holds the posted video.
 */
package com.xx.blbl.model.dynamic

class DynamicMajorModel {
    var archive: DynamicArchiveModel? = null
}
