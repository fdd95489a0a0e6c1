package com.xx.blbl.testing

import android.media.MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible
import android.media.MediaCodecInfo.CodecProfileLevel
import android.media.MediaFormat
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil
import org.koin.core.context.GlobalContext
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.MediaCodecInfoBuilder.CodecCapabilitiesBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList

/** Host set-up before each test: libraries see an Android VM (Retrofit answers on the main thread, as on a
 * device), the Koin of the previous test is stopped before AppController starts its own, and the device's
 * decoders are there: AVC video (frames are not drawn) and AAC audio (decoded to silence). */
class AndroidHost : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        System.setProperty("java.vm.name", "Dalvik")
        GlobalContext.stopKoin()
        decoder(MediaFormat.MIMETYPE_VIDEO_AVC, 200_000, CodecProfileLevel.AVCProfileBaseline, CodecProfileLevel.AVCProfileConstrainedBaseline,
            CodecProfileLevel.AVCProfileMain, CodecProfileLevel.AVCProfileHigh) { input, output -> output.put(input) }
        // One input (an AAC frame) gives 1024 stereo 16-bit frames of silence.
        decoder(MediaFormat.MIMETYPE_AUDIO_AAC, 100_000, CodecProfileLevel.AACObjectLC) { input, output -> if (input.hasRemaining()) output.put(ByteArray(4096)) }
        // Robolectric sets the codec list up anew for each test; media3 keeps what it found in an earlier one.
        MediaCodecUtil.clearDecoderInfoCache()
    }

    private fun decoder(mime: String, bufferSize: Int, vararg profiles: Int, decode: ShadowMediaCodec.CodecConfig.Codec) {
        val video = mime.startsWith("video/")
        val levels = profiles.map { CodecProfileLevel().apply { profile = it; level = if (video) CodecProfileLevel.AVCLevel52 else 0 } }
        val caps = CodecCapabilitiesBuilder.newBuilder().setMediaFormat(MediaFormat().apply { setString(MediaFormat.KEY_MIME, mime) })
            .setProfileLevels(levels.toTypedArray()).apply { if (video) setColorFormats(intArrayOf(COLOR_FormatYUV420Flexible)) }.build()
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("host.$mime").setCapabilities(caps).build())
        ShadowMediaCodec.addDecoder("host.$mime", ShadowMediaCodec.CodecConfig(bufferSize, bufferSize, decode))
    }
}
