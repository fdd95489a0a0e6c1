/*
 * Tests VideoPlayerFragment with a real player under Robolectric. player() stores the codec
 * preference, launches the activity and shows the fragment for a given aid and cid. It returns
 * only once play info has loaded. Failures are injected by swapping in a source that throws while
 * preparing. Results are read from playbackState, the player view, the pause view and toasts. The
 * test class is itself an EventBus subscriber, registered only around leaving the player, to catch
 * the progress event.
 */
package com.xx.blbl.ui.fragment

import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.HttpDataSource
import androidx.media3.datasource.TransferListener
import androidx.media3.exoplayer.source.BaseMediaSource
import androidx.media3.exoplayer.source.MediaPeriod
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.upstream.Allocator
import androidx.media3.exoplayer.upstream.Loader
import com.xx.blbl.model.player.VideoCodecEnum.AVC
import com.xx.blbl.model.player.VideoCodecEnum.HEVC
import com.xx.blbl.model.player.VideoCodecEnum.HVC1
import com.xx.blbl.model.video.VideoModel
import com.xx.blbl.testing.Host
import com.xx.blbl.ui.MainActivity
import java.io.IOException
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PlayerTest {
    /**
     * Filled only while this instance is registered on the bus.
     */
    private val events = ArrayList<String>()

    @Subscribe
    fun onEvent(event: String) {
        events.add(event)
    }

    /** The player of a video (10001 by default; avc1 + hev1 tracks on the stand-in) with its play info loaded. */
    private fun player(codec: Int = 0, aid: Long = 10001, cid: Long = 110001): VideoPlayerFragment {
        Host.site()
        // Worked case: codec 1 makes HEVC the current codec, with AVC and HEVC offered.
        Host.prefs.edit().putInt("videoCodec", codec).commit()
        val activity = Host.launch().get()
        val fragment = VideoPlayerFragment()
        fragment.arguments = Bundle().apply { putSerializable("model", VideoModel().also { it.aid = aid; it.cid = cid }) }
        activity.showFragment(fragment, "videoPlayer")
        // check throws if play info never arrives within Host.waitFor's time, failing the test
        // before any assertion.
        check(Host.waitFor { fragment.playInfo != null })
        return fragment
    }

    /** A source whose loading fails with [e], as the player reports failures of real sources. */
    private class Failing(val e: IOException) : BaseMediaSource() {
        override fun getMediaItem() = MediaItem.fromUri("http://failing")
        /**
         * The player calls this while waiting for the source's timeline. e therefore surfaces as a
         * source error through the player's error reporting.
         */
        override fun maybeThrowSourceInfoRefreshError() = throw e
        override fun prepareSourceInternal(mediaTransferListener: TransferListener?) {}
        /**
         * Never reached, because prepareSourceInternal publishes no timeline, so no period is ever
         * requested.
         */
        override fun createPeriod(id: MediaSource.MediaPeriodId, allocator: Allocator, startPositionUs: Long): MediaPeriod =
            throw UnsupportedOperationException()
        override fun releasePeriod(mediaPeriod: MediaPeriod) {}
        override fun releaseSourceInternal() {}
    }

    /**
     * Replaces whatever is playing with the failing source and prepares it. The test fails if done
     * never becomes true.
     */
    private fun fail(fragment: VideoPlayerFragment, e: IOException, done: () -> Boolean) {
        fragment.player!!.run {
            setMediaSource(Failing(e))
            prepare()
        }
        check(Host.waitFor(done = done))
    }

    @Test
    fun playsStoredCodecWithDanmakuAndPostsProgressOnLeave() {
        val fragment = player(codec = 1)
        // The stored codec 1 selects HEVC from the list and shows its name on the player view.
        assertEquals(listOf(AVC, HEVC), fragment.playbackState.codecList)
        assertEquals(HEVC, fragment.playbackState.currentCodec)
        assertEquals("HEVC", fragment.playerView!!.codecText.text)
        assertTrue(fragment.player!!.currentMediaItem != null && fragment.playbackState.playing)
        check(Host.waitFor { fragment.playerView!!.dmView.items.isNotEmpty() })
        EventBus.getDefault().register(this)
        // Leaving posts "playUgc|aid|cid|progress". Only events starting with "play" are compared,
        // since other string events may arrive meanwhile. Leaving also releases the player, so the
        // fragment's player becomes null.
        fragment.requireActivity().onBackPressed()
        Host.idle()
        EventBus.getDefault().unregister(this)
        assertEquals(listOf("playUgc|10001|110001|0"), events.filter { it.startsWith("play") })
        assertTrue(fragment.player == null)
    }

    @Test
    fun eventListenerFollowsPlayEndAndErrors() {
        val fragment = player(codec = 1)
        val exo = fragment.player!!
        val activity = fragment.requireActivity() as MainActivity
        // Waits up to 15 s until more than 300 ms have played.
        check(Host.waitFor(15000) { exo.currentPosition > 300 })
        assertTrue(exo.isPlaying && fragment.playerView!!.dmView.running && fragment.playerView!!.keepScreenOn)
        assertTrue(exo.currentTracks.isTypeSelected(C.TRACK_TYPE_VIDEO) && exo.currentTracks.isTypeSelected(C.TRACK_TYPE_AUDIO))
        assertEquals(View.GONE, fragment.pauseView!!.visibility)
        Host.press(activity, KeyEvent.KEYCODE_DPAD_CENTER)
        // The 200 ms lets the pause take effect before the position is recorded. After 500 ms
        // more, the position must not have moved.
        Host.idle(200)
        val paused = exo.currentPosition
        Host.idle(500)
        assertTrue(!exo.isPlaying && exo.currentPosition == paused)
        assertEquals(View.VISIBLE, fragment.pauseView!!.visibility)
        Host.press(activity, KeyEvent.KEYCODE_DPAD_CENTER)
        assertTrue(exo.isPlaying)
        // The 3 s stand-in clip plays to its end: the ended branch clears the play flag.
        check(Host.waitFor(15000) { !fragment.playbackState.playing })
        assertTrue(exo.currentPosition > paused)
        assertEquals(View.VISIBLE, fragment.pauseView!!.visibility)

        val spec = DataSpec(Uri.parse("http://x"))
        // An HTTP 400 response counts as one retry and keeps HEVC, so a response-code failure does
        // not switch codecs.
        fail(fragment, HttpDataSource.InvalidResponseCodeException(400, null, null, emptyMap(), spec, ByteArray(0))) {
            fragment.playbackState.retryCount == 1
        }
        assertEquals(HEVC, fragment.playbackState.currentCodec)

        // The same loader failure is used twice with different codec lists. With HVC1 listed after
        // HEVC, the switch goes to HVC1. With only AVC besides HEVC, it goes to AVC.
        val hevcFailure = Loader.UnexpectedLoaderException(IndexOutOfBoundsException())
        fragment.playbackState.codecList = listOf(HEVC, HVC1, AVC)
        fail(fragment, hevcFailure) { ShadowToast.showedToast("HEVC播放失败，已自动切换HVC1") }
        assertEquals("HVC1", fragment.playerView!!.codecText.text)
        fragment.playbackState.codecList = listOf(AVC, HEVC)
        fail(fragment, hevcFailure) { fragment.playbackState.currentCodec == AVC }
        assertTrue(ShadowToast.showedToast("HEVC播放失败，已自动切换AVC"))

        // Any other IOException is shown as a toast of the exception's toString.
        fail(fragment, IOException("boom")) { ShadowToast.showedToast("java.io.IOException: boom") }
    }

    /**
     * Video 10004 shows its choice buttons near the end of the part. RIGHT then CENTER picks the
     * second choice. The player then plays media whose URI contains 110014, and the choices are
     * hidden.
     */
    @Test
    fun interactiveVideoOffersChoicesAtThePartsEndAndPlaysTheChosenPart() {
        val fragment = player(aid = 10004, cid = 110004)
        val choices = fragment.interactionView!!
        check(Host.waitFor(15000) { choices.visibility == View.VISIBLE })
        assertEquals(listOf("再逛一遍上集", "去下集的夜市"), (0 until choices.childCount).map { (choices.getChildAt(it) as Button).text.toString() })
        Host.press(fragment.requireActivity() as MainActivity, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER)
        val exo = fragment.player!!
        check(Host.waitFor(15000) { exo.isPlaying && "/media/110014-" in exo.currentMediaItem!!.localConfiguration!!.uri.toString() })
        assertEquals(View.GONE, choices.visibility)
    }
}
