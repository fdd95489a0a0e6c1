/*
 * Reacts to playback changes of the video player fragment. It keeps the fragment's screen-on flag,
 * play state, pause overlay and the player view's Dm calls in step with whether video is playing.
 * All work happens in onEvents, which reads the batched event set, while every other
 * Player.Listener callback is left empty. Load errors are first treated as recoverable: an HTTP
 * 400 or a peer-verification failure reloads the current codec through fragment.switchCodec up to
 * three times, counted in the shared playbackState.retryCount, and an HEVC load failure moves to
 * HVC1 or AVC. Any error not handled this way ends in a long toast showing the error text.
 */
package com.xx.blbl.ui.fragment

import android.view.View
import android.widget.Toast
import androidx.media3.common.BasePlayer
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Metadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.common.Tracks
import androidx.media3.common.VideoSize
import androidx.media3.common.text.Cue
import androidx.media3.common.text.CueGroup
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import com.xx.blbl.model.player.VideoCodecEnum
import util.ToastHelper

/**
 * Holds only the fragment. All state it reads or changes, such as retryCount and currentCodec,
 * lives in the fragment's playbackState.
 */
class PlayerEventListener(private val fragment: VideoPlayerFragment) : Player.Listener {
    override fun onAvailableCommandsChanged(availableCommands: Player.Commands) {

    }

    /**
     * Both branches can run in the same call when a batch holds both a playing change and an
     * error. Returning early when the fragment is detached keeps its views and context from being
     * touched after removal.
     */
    override fun onEvents(player: Player, events: Player.Events) {
        if (!fragment.isAdded) {
            return
        }
        if (events.contains(Player.EVENT_IS_PLAYING_CHANGED)) {
            // The player must be both a BasePlayer and an ExoPlayer. Otherwise these casts throw
            // ClassCastException.
            val p = player as BasePlayer
            // keepScreenOn follows isPlaying, so the screen can sleep while playback is paused or
            // ended.
            fragment.playerView?.let {
                it.keepScreenOn = player.isPlaying
            }
            // 3 when isPlaying is true, otherwise 2. The same flag drives keepScreenOn and the
            // startDm/pauseDm choice below.
            val targetState = if (p.isPlaying) 3 else 2
            fragment.setPlayState(targetState)
            val exo = player as ExoPlayer
            val st = exo.playbackState
            val ps = fragment.playbackState
            // On playbackState == 11 the play flag is cleared, and interactive playback is told it
            // ended.
            if (st == 11) {
                ps.updatePlaying(false)
                if (ps.interactive) fragment.interactionView?.onPlayEnd()
            }
            // Counts as ended only when playbackState is STATE_ENDED and duration - currentPosition
            // is under 20. For example, 60000 and 59990 differ by 10, so this is ended.
            val ended = exo.playbackState == Player.STATE_ENDED && (exo.duration - exo.currentPosition < 20L)
            if (ended) {
                // While the controller is showing, a reached end leaves the play flag as it is and
                // skips onPlayEnd.
                val controlVisible = fragment.controllerView?.visibility == View.VISIBLE
                if (!controlVisible) {
                    ps.updatePlaying(false)
                    if (ps.interactive) fragment.interactionView?.onPlayEnd()
                }
            }
            // startDm runs, then seekDmTo the player's current position in milliseconds, so the
            // view's Dm timeline starts from where playback is, and the pause overlay is hidden.
            // When not playing, pauseDm runs and the overlay is shown.
            if (p.isPlaying) {
                if (fragment.isAdded) fragment.playerView?.startDm()
                val currentMS = exo.currentPosition
                if (fragment.isAdded) fragment.playerView?.seekDmTo(currentMS)
                fragment.pauseView?.visibility = View.GONE
            } else {
                if (fragment.isAdded) fragment.playerView?.pauseDm()
                fragment.pauseView?.visibility = View.VISIBLE
            }
        }
        if (events.contains(Player.EVENT_PLAYER_ERROR)) {
            // With no context, nothing is done.
            val ctx = fragment.context ?: return
            val exo = player as ExoPlayer
            // A return inside these inline let lambdas leaves onEvents itself, so a handled error
            // shows no final toast. Only unhandled paths reach the msg assignment.
            val msg = exo.playerError?.let { error ->
                error.cause?.let { cause ->
                    // 收到400时重新加载当前源，最多重试3次
                    if (cause is HttpDataSource.InvalidResponseCodeException &&
                        cause.responseCode == 400
                    ) {
                        val ps = fragment.playbackState
                        // retryCount is shared with the peer-verification branch and is not reset
                        // here, so the two cases get three retries between them. A fourth 400
                        // falls through to the toast.
                        if (ps != null && ps.retryCount < 3) {
                            ps.retryCount += 1
                            val allTrack = ps.codecList
                            if (!allTrack.isNullOrEmpty()) {
                                // Reloads the same codec. With codecList [AVC, HEVC] and
                                // currentCodec HEVC, indexOf gives 1 and switchCodec(1) runs. If
                                // currentCodec is not in the list, indexOf gives -1 and index 0 is
                                // used instead.
                                val currentIndex = allTrack.indexOf(ps.currentCodec)
                                if (currentIndex >= 0) {
                                    fragment.switchCodec(currentIndex)
                                } else {
                                    fragment.switchCodec(0)
                                }
                                return
                            }
                        }
                    }

                    // 出现 SSLPeerUnverifiedException 时切换备用地址，最多重试3次
                    if (cause is HttpDataSource.HttpDataSourceException) {
                        // The certificate failure is looked for as the cause of the data-source
                        // exception, one level below the player error's own cause.
                        val sslExceptionCause = cause.cause
                        if (sslExceptionCause is javax.net.ssl.SSLPeerUnverifiedException) {
                            val ps = fragment.playbackState
                            if (ps != null && ps.retryCount < 3) {
                                ps.retryCount += 1
                                val allTrack = ps.codecList
                                if (!allTrack.isNullOrEmpty()) {
                                    val currentIndex = allTrack.indexOf(ps.currentCodec)
                                    if (currentIndex >= 0)
                                        fragment.switchCodec(currentIndex)
                                    else
                                        fragment.switchCodec(0)
                                    // 显示提示
                                    ToastHelper.showMessage(Toast.LENGTH_LONG, ctx, "分片证书校验失败，已切换备用地址")
                                    return
                                }
                            }
                        }
                    }

                    // HEVC 播放失败时自动切换到 HVC1 或 AVC
                    if (cause is androidx.media3.exoplayer.upstream.Loader.UnexpectedLoaderException) {
                        val innerCause = cause.cause
                        if (innerCause is IndexOutOfBoundsException) {
                            val ps = fragment.playbackState
                            // This branch neither checks nor raises retryCount. It only runs while
                            // the current codec is HEVC and the codec list is non-empty.
                            if (ps != null && ps.currentCodec == VideoCodecEnum.HEVC) {
                                val allTrack = ps.codecList
                                if (!allTrack.isNullOrEmpty()) {
                                    // 先尝试切换到 HVC1
                                    val hvc1Index = allTrack.indexOf(VideoCodecEnum.HVC1)
                                    // HVC1 is tried before AVC. When neither is in the list,
                                    // control falls through to the generic toast.
                                    if (hvc1Index >= 0) {
                                        fragment.switchCodec(hvc1Index)
                                        // 同时通知播放器切换选中的视频解码器
                                        fragment.playerView?.selectVideoCodec(VideoCodecEnum.HVC1)
                                        ToastHelper.showMessage(Toast.LENGTH_LONG, ctx, "HEVC播放失败，已自动切换HVC1")
                                        return
                                    }
                                    // 如果 HVC1 不可用，切换到 AVC
                                    val avcIndex = allTrack.indexOf(VideoCodecEnum.AVC)
                                    if (avcIndex >= 0) {
                                        fragment.switchCodec(avcIndex)
                                        // 同时通知播放器切换选中的视频解码器
                                        fragment.playerView?.selectVideoCodec(VideoCodecEnum.AVC)
                                        ToastHelper.showMessage(Toast.LENGTH_LONG, ctx, "HEVC播放失败，已自动切换AVC")
                                        return
                                    }
                                }
                            }
                        }
                    }

                    // Unhandled causes show the cause's text. This includes a matching case whose
                    // retries are used up or whose codec list is empty. An error with no cause
                    // shows the error's own text.
                    cause.toString()
                } ?: error.toString()
            }
            ToastHelper.showMessage(Toast.LENGTH_LONG, ctx, msg.toString())
        }
    }

    override fun onCues(cues: List<Cue>) {
    }

    override fun onCues(cues: CueGroup) {
    }

    override fun onIsLoadingChanged(isLoading: Boolean) {

    }

    /**
     * isPlaying changes reach onEvents as EVENT_IS_PLAYING_CHANGED, so this callback stays empty.
     */
    override fun onIsPlayingChanged(isPlaying: Boolean) {

    }

    override fun onLoadingChanged(isLoading: Boolean) {

    }

    override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {

    }

    override fun onMediaMetadataChanged(mediaMetadata: MediaMetadata) {

    }

    override fun onMetadata(metadata: Metadata) {

    }

    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {

    }

    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {

    }

    override fun onPlaybackStateChanged(playbackState: Int) {

    }

    override fun onPlaybackSuppressionReasonChanged(playbackSuppressionReason: Int) {

    }

    /**
     * Errors are handled through EVENT_PLAYER_ERROR in onEvents, so this callback and
     * onPlayerErrorChanged stay empty.
     */
    override fun onPlayerError(error: PlaybackException) {

    }

    override fun onPlayerErrorChanged(error: PlaybackException?) {

    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {

    }

    override fun onPositionDiscontinuity(reason: Int) {

    }

    override fun onPositionDiscontinuity(
        oldPosition: Player.PositionInfo,
        newPosition: Player.PositionInfo,
        reason: Int
    ) {

    }

    override fun onRenderedFirstFrame() {

    }

    override fun onRepeatModeChanged(repeatMode: Int) {

    }

    override fun onSkipSilenceEnabledChanged(skipSilenceEnabled: Boolean) {

    }

    override fun onSurfaceSizeChanged(width: Int, height: Int) {

    }

    override fun onTimelineChanged(
        timeline: Timeline,
        reason: Int
    ) {

    }

    override fun onTracksChanged(tracks: Tracks) {

    }

    override fun onVideoSizeChanged(videoSize: VideoSize) {

    }
}
