/*
 * Stacks the video surface, the danmaku overlay and a codec label in one frame, and forwards the
 * danmaku clock calls to the overlay. The order of the children sets the drawing order, so later
 * children are drawn over the video.
 */
package com.xx.blbl.ui.player

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import com.xx.blbl.model.player.VideoCodecEnum
import danmaku.DanmakuItem

/**
 * The video surface with the danmaku overlay above it and the chosen codec in the top corner.
 */
class VideoPlayerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    /**
     * The built-in controls are off, so no player controller appears over the video.
     */
    private val videoView = PlayerView(context).apply { useController = false }
    val dmView = DanmakuView(context)
    val codecText = TextView(context).apply { setTextColor(Color.WHITE) }

    init {
        addView(videoView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(dmView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // The label sits in the top end corner, above both other layers.
        addView(codecText, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
    }

    /**
     * This is backed only by the inner PlayerView; attaching a player does not touch the danmaku
     * clock, which callers drive with startDm, pauseDm and seekDmTo.
     */
    var player: Player?
        get() = videoView.player
        set(value) {
            videoView.player = value
        }

    fun setDanmaku(items: List<DanmakuItem>) = dmView.setItems(items)

    fun startDm() = dmView.start()

    fun pauseDm() = dmView.pause()

    fun seekDmTo(ms: Long) = dmView.seekTo(ms)

    fun selectVideoCodec(codec: VideoCodecEnum) {
        codecText.text = codec.showName
    }
}
