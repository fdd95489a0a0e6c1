package com.xx.blbl.model.interaction

class InteractionModel {
    var edges: InteractionEdgesModel? = null
}

class InteractionEdgesModel {
    var questions: List<InteractionQuestionModel>? = null
}

class InteractionQuestionModel {
    var choices: List<InteractionChoiceModel>? = null
}

// id is the edge id the choice leads to, cid the part it plays
class InteractionChoiceModel {
    var id: Long = 0
    var cid: Long = 0
    var option: String = ""
}

// The "interaction" of the player info: present on interactive videos
class InteractionInfoModel {
    var graph_version: Long = 0
}
