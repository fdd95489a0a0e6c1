package com.xx.blbl.testing

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * The start command's host (scripts/start.sh): runs the app against the site stand-in and reads one
 * line per step from standard input: a key (UP, DOWN, LEFT, RIGHT, CENTER, ENTER, BACK, MENU) or
 * `text WORDS` for the focused field; an empty line only lets time pass. After each step it prints what the
 * screen shows.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartDriver {
    private val keys = mapOf(
        "UP" to KeyEvent.KEYCODE_DPAD_UP, "DOWN" to KeyEvent.KEYCODE_DPAD_DOWN,
        "LEFT" to KeyEvent.KEYCODE_DPAD_LEFT, "RIGHT" to KeyEvent.KEYCODE_DPAD_RIGHT,
        "CENTER" to KeyEvent.KEYCODE_DPAD_CENTER, "ENTER" to KeyEvent.KEYCODE_ENTER,
        "BACK" to KeyEvent.KEYCODE_BACK, "MENU" to KeyEvent.KEYCODE_MENU,
    )

    @Test
    fun run() {
        println("site stand-in: " + Host.site().baseUrl)
        val controller = Host.launch(agreed = false)
        var activity = controller.get()
        Host.idle(1500)
        show(Host.topWindow(activity))
        val input = System.`in`.bufferedReader()
        while (true) {
            val line = input.readLine()?.trim() ?: break
            if (controller.get() !== activity) {
                // Recreated (a new theme): keys go to the new activity.
                activity = controller.get()
                Host.track(activity)
            }
            if (activity.isFinishing) break
            val key = keys[line.uppercase()]
            when {
                line.isEmpty() -> {}
                key != null -> Host.press(activity, key)
                line.startsWith("text ") -> (Host.topWindow(activity).findFocus() as? EditText)
                    ?.let { it.setText(line.substring(5)); it.setSelection(it.length()) }
                    ?: println("(no text field has focus)")
                else -> println("keys: ${keys.keys.joinToString()} or text WORDS")
            }
            Host.idle(1200)
            println("> $line")
            if (activity.isFinishing) {
                println("(the app has finished)")
                break
            }
            show(Host.topWindow(activity))
        }
        controller.pause().stop().destroy()
    }

    private var lastToast: CharSequence? = null

    private fun show(root: View) {
        val focus = root.findFocus()
        val lines = ArrayList<String>()
        fun walk(v: View) {
            if (!v.isShown) return
            if (v is TextView && v.text.isNotBlank()) {
                lines += (if (v === focus || v.parent === focus) "* " else "  ") + v.text.toString().replace('\n', ' ')
            }
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        println(lines.take(60).joinToString("\n") + if (lines.size > 60) "\n  ..." else "")
        val name = focus?.takeIf { it.id != View.NO_ID }?.let { it.resources.getResourceEntryName(it.id) }
        println("focus: " + (focus?.let { "${it.javaClass.simpleName} ${name ?: ""}" } ?: "none"))
        val toast = ShadowToast.getTextOfLatestToast()
        if (toast != null && toast != lastToast) println("toast: $toast")
        lastToast = toast
        try {
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        } catch (e: Throwable) {
            // Native graphics is not there on every machine: the texts above are the screen then.
        }
    }
}
