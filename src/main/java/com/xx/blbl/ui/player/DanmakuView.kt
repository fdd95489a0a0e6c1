/*
 * Draws timed comments scrolling across the view, driven by its own clock rather than the
 * player's. start, pause and seekTo move that clock, and position derives the current time from a
 * base position plus the uptime elapsed since that base was set. On each frame, visibleItems uses
 * a binary search over the time-sorted list to pick the comments younger than DURATION. onDraw
 * then places each comment by its age and wraps the comments round the allowed lines. Preferences
 * are read once, when the view is created.
 */
package com.xx.blbl.ui.player

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View
import danmaku.DanmakuItem

/**
 * Danmaku overlay: each comment crosses the view in [DURATION] ms from its time, on one of the lines
 * that fit the stored screen area and line count, with the stored alpha, size, colours and direction.
 */
class DanmakuView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val prefs = context.getSharedPreferences("BLBL", Context.MODE_PRIVATE)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = prefs.getInt("dmTextSize", 40).toFloat()
        setShadowLayer(2f, 1f, 1f, Color.BLACK)
    }
    /**
     * The setting is stored as a fraction, so 0.6 gives 153 out of 255.
     */
    private val dmAlpha = (prefs.getFloat("dmAlpha", 0.6f) * 255).toInt()
    // In DmScreenArea's order
    private val area = floatArrayOf(1 / 8f, 1 / 6f, 1 / 4f, 1 / 2f, 3 / 4f, 1f)
        .getOrElse(prefs.getInt("dmScreenArea", 1)) { 1f }
    private val maxLines = prefs.getInt("dmMaxLine", 4)
    private val colorful = prefs.getBoolean("dmColorful", false)
    private val backscroll = prefs.getBoolean("dmBackscroll", false)
    private val allowBottom = prefs.getBoolean("dmAllowBottom", false)
    var items: List<DanmakuItem> = emptyList()
        private set
    private var basePosition = 0L
    private var baseTime = 0L
    var running = false
        private set

    init {
        visibility = if (prefs.getBoolean("enableDanmaku", true)) VISIBLE else GONE
    }

    fun setItems(list: List<DanmakuItem>) {
        // The list is sorted by time because the binary search in visibleItems relies on it; mode
        // 4 items are dropped unless dmAllowBottom is set.
        items = list.filter { allowBottom || it.mode != 4 }.sortedBy { it.time }
        invalidate()
    }

    /** Position of the danmaku clock in ms. */
    fun position(): Long = if (running) basePosition + SystemClock.uptimeMillis() - baseTime else basePosition

    fun start() {
        if (running) return
        // The clock keeps the basePosition left by pause or seekTo and counts on from now; a
        // second start is ignored so the clock does not jump.
        baseTime = SystemClock.uptimeMillis()
        running = true
        invalidate()
    }

    fun pause() {
        // This freezes the clock at the current time, and the draw loop ends after the next frame.
        basePosition = position()
        running = false
    }

    fun seekTo(ms: Long) {
        // This works both running and paused, because resetting baseTime makes position count on
        // from ms.
        basePosition = ms
        baseTime = SystemClock.uptimeMillis()
        invalidate()
    }

    /** The comments on screen at [position] ms. */
    fun visibleItems(position: Long): List<DanmakuItem> {
        // The comparator never returns 0, so the search yields an insertion point: the first item
        // not older than DURATION. Times are in seconds, so at position 20000 this is the first
        // item with time*1000 >= 12000.
        var from = items.binarySearch { if (it.time * 1000 < position - DURATION) -1 else 1 }
        if (from < 0) from = -from - 1
        // Only items up to the current time are taken, because later ones are not due yet.
        return items.subList(from, items.size).takeWhile { it.time * 1000 <= position }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val position = position()
        val lineHeight = paint.textSize * 1.3f
        // The line count is what fits in the area, capped by dmMaxLine and never below 1. For
        // example, with height 1080, area 1/6 and text size 40, 180 / 52 gives 3 lines.
        val lines = (height * area / lineHeight).toInt().coerceIn(1, maxOf(1, maxLines))
        visibleItems(position).forEachIndexed { index, item ->
            val textWidth = paint.measureText(item.text)
            // The distance covered grows linearly over DURATION from 0 to width + textWidth, so
            // the text enters fully from one edge and leaves fully past the other.
            val travelled = (position - item.time * 1000).toFloat() * (width + textWidth) / DURATION
            // By default the text runs right to left, with x going from width to -textWidth;
            // backscroll runs it left to right.
            val x = if (backscroll) travelled - textWidth else width - travelled
            // The OR forces an opaque colour, and the alpha is then set from the setting.
            paint.color = if (colorful) item.color or 0xFF000000.toInt() else Color.WHITE
            paint.alpha = dmAlpha
            // The line comes from the comment's index in the visible list and wraps round, so with
            // 3 lines the fourth comment shares the first line; y is the text baseline.
            canvas.drawText(item.text, x, lineHeight * (index % lines + 1), paint)
        }
        // The view redraws every frame only while it is running and visible; paused or hidden, it
        // redraws only when invalidated.
        if (running && visibility == VISIBLE) postInvalidateOnAnimation()
    }

    companion object {
        const val DURATION = 8000L
    }
}
