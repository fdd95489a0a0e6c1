/*
 * Answer of checkUserRelation: the user's mid and the relation attribute.
 */
package com.xx.blbl.model.user

class CheckRelationModel {
    var mid: Long = 0
    var attribute: Int = 0
}
