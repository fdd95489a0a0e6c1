package com.xx.blbl.model

/**
 * One tab of the category strip: the category id its page lists and the tab title.
 */
data class CategoryModel(val id: Int, val name: String)
