package com.xx.blbl.testing

import android.media.AudioTrack
import android.os.SystemClock
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowAudioTrack

/**
 * The device's audio output: written frames count as played as time passes while the track plays (Robolectric's
 * shadow counts them played when written, so a player whose clock is the audio runs ahead of time).
 * Registered in robolectric.properties.
 */
@Implements(AudioTrack::class)
class PacedAudioTrack : ShadowAudioTrack() {
    @RealObject
    private lateinit var track: AudioTrack
    private var playedMs = 0L
    private var at = 0L

    @Implementation
    override fun play() {
        super.play()
        at = SystemClock.uptimeMillis()
    }

    @Implementation
    override fun flush() {
        super.flush()
        playedMs = 0
    }

    @Implementation
    override fun getPlaybackHeadPosition(): Int {
        val now = SystemClock.uptimeMillis()
        if (track.playState == AudioTrack.PLAYSTATE_PLAYING) playedMs += now - at
        at = now
        return minOf(super.getPlaybackHeadPosition().toLong(), playedMs * track.sampleRate / 1000).toInt()
    }
}
