package com.xx.blbl.model.player

/**
 * Video codecs of the DASH tracks; the ordinal is the stored "videoCodec" (AVC = 0). HEVC and HVC1 are
 * the same codec under the two codecs tags "hev1" and "hvc1".
 */
enum class VideoCodecEnum(val showName: String, val tag: String) {
    AVC("AVC", "avc1"),
    HEVC("HEVC", "hev1"),
    HVC1("HVC1", "hvc1"),
    AV1("AV1", "av01");

    companion object {
        fun of(codecs: String): VideoCodecEnum? = entries.firstOrNull { codecs.startsWith(it.tag, ignoreCase = true) }
    }
}
