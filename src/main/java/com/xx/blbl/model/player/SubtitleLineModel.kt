/*
 * One subtitle cue: the start in from, the end in to, and the content text.
 */
package com.xx.blbl.model.player

class SubtitleLineModel {
    var from: Double = 0.0
    var to: Double = 0.0
    var content: String = ""
}
