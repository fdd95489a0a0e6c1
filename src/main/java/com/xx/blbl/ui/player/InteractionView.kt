/*
 * Shows the choices for the next question of an interactive video as buttons. When a part ends,
 * onPlayEnd asks the fragment's network manager for the question at the current graphVersion and
 * edgeId, and the answer rebuilds the buttons. A click hides the view, stores the chosen edge for
 * the next request and asks the fragment to play that choice's cid.
 */
package com.xx.blbl.ui.player

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.LinearLayout
import com.xx.blbl.model.interaction.InteractionChoiceModel
import com.xx.blbl.model.interaction.InteractionModel
import com.xx.blbl.network.NetResultCallback
import com.xx.blbl.network.response.BaseResponse
import com.xx.blbl.ui.fragment.VideoPlayerFragment

/**
 * Choices of an interactive video: at the end of a part it asks the part's question and shows one
 * button per choice; a choice plays its part.
 */
class InteractionView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    /**
     * This must be set before onPlayEnd; without it or its videoModel nothing is requested.
     */
    var fragment: VideoPlayerFragment? = null
    var graphVersion = ""
    var edgeId = 0L

    fun onPlayEnd() {
        val model = fragment?.videoModel ?: return
        fragment?.networkManager?.getInteractionVideoInfo(model.aid, model.bvid, graphVersion, edgeId,
            object : NetResultCallback<BaseResponse<InteractionModel>> {
                override fun onResponse(data: BaseResponse<InteractionModel>?) {
                    // Only the first question's choices are shown, and a missing question gives an
                    // empty list, which hides the view.
                    showChoices(data?.data?.edges?.questions?.firstOrNull()?.choices.orEmpty())
                }

                override fun onFailure(t: Throwable) {
                    t.printStackTrace()
                }
            })
    }

    fun showChoices(choices: List<InteractionChoiceModel>) {
        // The old buttons are removed before the new ones are added.
        removeAllViews()
        for (choice in choices) {
            val button = Button(context)
            button.text = choice.option
            button.setOnClickListener {
                visibility = GONE
                // The chosen id becomes the edge that the next onPlayEnd asks about.
                edgeId = choice.id
                fragment?.playEdge(choice.cid)
            }
            addView(button)
        }
        visibility = if (choices.isEmpty()) GONE else VISIBLE
        // The first button takes focus; with no choices getChildAt returns null and nothing
        // happens.
        getChildAt(0)?.requestFocus()
    }
}
