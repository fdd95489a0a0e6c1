package com.xx.blbl.model

/**
 * One settings row: its label and the value text shown beside it.
 */
class SettingModel(val title: String, var info: String?)
