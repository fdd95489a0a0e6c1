package app.base

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.core.view.KeyEventDispatcher
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ReportFragment
import com.xx.blbl.R
import com.xx.blbl.ui.view.KeepFocusInRecyclerOnKeyListener
import com.xx.blbl.ui.view.TabBarFocusBlocker

abstract class BaseKeyActivity : FragmentActivity(), LifecycleOwner,
    KeyEventDispatcher.Component {
    val lifecycleRegistry: LifecycleRegistry = LifecycleRegistry(this)

    /**
     * Goes straight to the platform dispatch, skipping the override below, so KeyEventDispatcher
     * can fall back to it without re-entering this activity's dispatchKeyEvent.
     */
    final override fun superDispatchKeyEvent(event: KeyEvent): Boolean {
        return super.superDispatchKeyEvent(event)
    }

    final override fun dispatchKeyEvent(keyEvent: KeyEvent): Boolean {
        val decorView = window.decorView
        val eventAction = keyEvent.action
        var rawKeyCode = keyEvent.keyCode
        // Map raw up/down scan codes to DPAD key codes when no key code is set
        if (rawKeyCode == KeyEvent.KEYCODE_UNKNOWN) {
            val scanCode = keyEvent.scanCode
            if (scanCode == 108) {
                rawKeyCode = KeyEvent.KEYCODE_DPAD_DOWN
            } else if (scanCode == 103) {
                rawKeyCode = KeyEvent.KEYCODE_DPAD_UP
            }
        }
        // Only up and down keys affect the tab-bar block: any action except ACTION_UP and 3 may
        // block it, and those two lift it.
        if (rawKeyCode == KeyEvent.KEYCODE_DPAD_UP || rawKeyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (eventAction != KeyEvent.ACTION_UP && eventAction != 3) {
                // Block the tab bar from taking focus unless focus is already inside it
                var focus: View? = null
                // While a lane move is pending, focus is treated as outside the tab bar, so the
                // bar is blocked.
                if (!KeepFocusInRecyclerOnKeyListener.sLaneMovePending) {
                    val currentFocus = currentFocus
                    if (currentFocus != null) {
                        val tabView = findViewById<View>(R.id.myTabView)
                        if (tabView != null) {
                            var current: View? = currentFocus
                            // Walks up the parents of the focused view; the loop stops at the
                            // first parent that is not a View, which is the root of the hierarchy.
                            while (current !== null && current !== tabView) {
                                val currentParent = current.parent
                                if (currentParent !is View) {
                                    break
                                }
                                current = currentParent
                            }
                            if (current === tabView) {
                                focus = current
                            }
                        }
                    }
                }
                if (focus == null) {
                    TabBarFocusBlocker.block(decorView)
                }
            } else {
                TabBarFocusBlocker.unblock(decorView)
            }
        }
        // KeyEventDispatcher sees the event before the view hierarchy; a true result consumes it.
        if (KeyEventDispatcher.dispatchBeforeHierarchy(decorView, keyEvent)) {
            return true
        }
        return KeyEventDispatcher.dispatchKeyEvent(this, decorView, this, keyEvent)
    }

    final override fun dispatchKeyShortcutEvent(event: KeyEvent): Boolean {
        val decorView = window.decorView
        return if (KeyEventDispatcher.dispatchBeforeHierarchy(decorView, event)) true else super.dispatchKeyShortcutEvent(
            event
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ReportFragment.injectIfNeededIn(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The registry receives CREATED before the platform saves instance state.
        lifecycleRegistry.currentState = Lifecycle.State.CREATED
        super.onSaveInstanceState(outState)
    }
}
