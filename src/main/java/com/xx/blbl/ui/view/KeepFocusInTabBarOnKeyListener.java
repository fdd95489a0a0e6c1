/*
 * Stops up/down focus moves from leaving a TabBarView. When the focused view lies inside one, it
 * asks the framework's focusSearch for the next target and consumes the key if that target is
 * outside the bar or missing; otherwise default handling moves focus.
 */
package com.xx.blbl.ui.view;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;

public final class KeepFocusInTabBarOnKeyListener implements View.OnKeyListener {
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event == null) {
            return false;
        }
        int action = event.getAction();
        // Only key-down events are checked; the framework delivers repeats as key-down too.
        if (action != KeyEvent.ACTION_DOWN) {
            return false;
        }
        int direction;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                direction = View.FOCUS_UP;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                direction = View.FOCUS_DOWN;
                break;
            default:
                return false;
        }
        // Walks up to the nearest TabBarView ancestor; if there is none, the listener does not
        // interfere.
        View parent = v;
        TabBarView tabBarView = null;
        while (true) {
            ViewParent p = parent.getParent();
            if (p == null) {
                break;
            }
            if (p instanceof TabBarView) {
                tabBarView = (TabBarView) p;
                break;
            }
            if (p instanceof View) {
                parent = (View) p;
            } else {
                break;
            }
        }
        if (tabBarView == null) {
            return false;
        }
        // A null result means nothing focusable lies that way, so the key is consumed and focus
        // stays put.
        View next = v.focusSearch(direction);
        if (next == null) {
            return true;
        }
        // Let the key through only if the next focus target stays inside the tab bar
        View p = next;
        // Climbs from the candidate; reaching tabBarView proves it lies inside the bar.
        while (p != null) {
            if (p == tabBarView) {
                return false;
            }
            ViewParent pp = p.getParent();
            if (pp instanceof View) {
                p = (View) pp;
            } else {
                p = null;
            }
        }
        return true;
    }

}
