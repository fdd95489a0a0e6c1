/*
 * Holds one DASH video or audio track that Gson fills from the JSON keys named in the
 * SerializedName annotations, and it is Serializable so the whole object can be passed along.
 * Besides the raw fields, it derives an HEVC flag from the codecs string and builds a list of
 * candidate play URLs ordered by comparePlayUrls.
 */
package com.xx.blbl.model.player

import java.io.Serializable
import com.google.gson.annotations.SerializedName
import media.comparePlayUrls

/**
 * DASH 流单个媒体轨道模型（用于视频/音频数据传输）
 */
class DashMediaModel : Serializable{
    @SerializedName(value = "id")
    var id: Int = 0 // 流 id
    @SerializedName(value = "base_url")
    var base_url: String = "" // 默认下载地址
    @SerializedName(value = "backup_url")
    var backup_url: ArrayList<String>? = null // 备用地址列表
    @SerializedName(value = "bandwidth")
    var bandwidth: Int = 0 // 带宽大小
    @SerializedName(value = "mime_type")
    var mime_type: String = "" // mime 类型
    @SerializedName(value = "codecs")
    var codecs: String = "" // 编码类型
    @SerializedName(value = "width")
    var width: Int = 0 // 视频宽度
    @SerializedName(value = "height")
    var height: Int = 0 // 视频高度
    @SerializedName(value = "frame_rate")
    var frame_rate: String = "" // 帧率
    @SerializedName(value = "sar")
    var sar: String = "" // 视频比例
    @SerializedName(value = "start_with_sap")
    var start_with_sap: Int = 0 // SAP 类型
    @SerializedName(value = "segment_base")
    var segment_base: DashSegmentBaseModel? = null // 段信息
    @SerializedName(value = "codecid")
    var codecid: Int = 0 // 编码 id
    @SerializedName(value = "widevine_pssh")
    var widevine_pssh: String = "" // DRM 相关信息

    /**
     * True when codecs contains hev or hvc in any letter case; an empty codecs string gives false.
     */
    val isHevc: Boolean get() = codecs.contains("hev", ignoreCase = true) || codecs.contains("hvc", ignoreCase = true)

    /**
     * Collects the backup URLs, none when backup_url is null, then base_url, and sorts them with
     * comparePlayUrls. base_url is always added, even when empty, so the result has at least one
     * entry; with two backups it holds three.
     */
    fun playableURLs(): ArrayList<String> {
        val urls = ArrayList<String>()
        backup_url?.let { urls.addAll(it) }
        urls.add(base_url)
        urls.sortWith(Comparator(::comparePlayUrls))
        return urls
    }

    override fun toString(): String {
        return "DashMediaModel(id=$id, base_url='$base_url', backup_url=$backup_url, bandwidth=$bandwidth, " +
                "mime_type='$mime_type', codecs='$codecs', width=$width, height=$height, frame_rate='$frame_rate', " +
                "sar='$sar', start_with_sap=$start_with_sap, segment_base=$segment_base, codecid=$codecid, " +
                "widevine_pssh='$widevine_pssh')"
    }
}
