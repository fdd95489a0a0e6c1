/*
 * Key listener for the following list that drives DynamicFollowingKeyRepeatRunnable. Each up/down
 * press or repeat stamps lastKeyEventTime, stores the direction in pendingKeyStep, records in
 * keyHeld whether the key is being held, blocks myTabView's descendants and posts the runnable
 * (created once and cached in focusRunnable) with no delay, then consumes the event so only the
 * runnable moves focus. Releasing up or down clears that state, cancels the runnable and restores
 * myTabView unless a load is running. DPAD_RIGHT re-enables focus inside dynamicList and is passed
 * on.
 */
package com.xx.blbl.ui.view;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;

import com.xx.blbl.ui.fragment.main.DynamicFragment;

/** 已关注列表方向键监听器：处理长按重复 runnable 的启动/停止，以及 myTabView 焦点的阻断与恢复。 */
public final class DynamicFollowingLoadMoreOnKeyListener implements View.OnKeyListener {

    public final DynamicFragment fragment;

    public DynamicFollowingLoadMoreOnKeyListener(DynamicFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(android.view.View v, int keyCode, KeyEvent e) {
        if (e == null) return false;
        int act = e.getAction();
        // Release path: it always returns false, so the release still reaches other handlers.
        if (act == KeyEvent.ACTION_UP || act == 3) {
            // KEYCODE_UNKNOWN falls back to the event's key code, then to the scan code.
            int kc = keyCode != KeyEvent.KEYCODE_UNKNOWN ? keyCode : e.getKeyCode();
            if (kc == KeyEvent.KEYCODE_UNKNOWN) {
                // Linux 输入扫描码：108 = 下，103 = 上
                int sc = e.getScanCode();
                if (sc == 108) kc = KeyEvent.KEYCODE_DPAD_DOWN;
                else if (sc == 103) kc = KeyEvent.KEYCODE_DPAD_UP;
            }
            if (kc == KeyEvent.KEYCODE_DPAD_DOWN || kc == KeyEvent.KEYCODE_DPAD_UP) {
                DynamicFragment df = fragment;
                df.keyRepeatStep = 0;
                df.pendingKeyStep = 0;
                df.keyHeld = 0;
                android.os.Handler h = df.handler;
                Runnable fr = df.focusRunnable;
                // Cancelling the queued runnable stops any further move the moment the key is
                // released.
                if (h != null && fr != null) h.removeCallbacks(fr);
                // While a page is loading the block on myTabView stays in place.
                if (!df.loadingFollowing && !df.loadingDynamic) {
                    android.app.Activity a = df.getActivity();
                    if (a != null) {
                        View fg = a.findViewById(com.xx.blbl.R.id.myTabView);
                        if (fg instanceof android.view.ViewGroup) {
                            ((android.view.ViewGroup) fg).setDescendantFocusability(
                                    android.view.ViewGroup.FOCUS_AFTER_DESCENDANTS);
                        }
                    }
                }
            }
            return false;
        }
        if (act != KeyEvent.ACTION_DOWN && act != KeyEvent.ACTION_MULTIPLE) return false;
        int kc = keyCode != KeyEvent.KEYCODE_UNKNOWN ? keyCode : e.getKeyCode();
        if (kc == KeyEvent.KEYCODE_UNKNOWN) {
            // Linux 输入扫描码：108 = 下，103 = 上，106 = 右
            int sc2 = e.getScanCode();
            if (sc2 == 108) kc = KeyEvent.KEYCODE_DPAD_DOWN;
            else if (sc2 == 103) kc = KeyEvent.KEYCODE_DPAD_UP;
            else if (sc2 == 106) kc = KeyEvent.KEYCODE_DPAD_RIGHT;
        }
        if (kc == KeyEvent.KEYCODE_DPAD_RIGHT) {
            android.view.ViewGroup dl = fragment.dynamicList;
            // Re-enables focus inside dynamicList and returns false, so the default focus search
            // that follows can move into it.
            if (dl != null) dl.setDescendantFocusability(android.view.ViewGroup.FOCUS_AFTER_DESCENDANTS);
            return false;
        }
        // Down maps to +1 and up to -1; any other key yields 0 and is left unhandled.
        int step = kc == KeyEvent.KEYCODE_DPAD_DOWN ? 1 : kc == KeyEvent.KEYCODE_DPAD_UP ? -1 : 0;
        if (step == 0) return false;

        DynamicFragment df = fragment;
        // The runnable stops once this stamp is more than 800 ms old, so each repeat event of a
        // held key keeps it going.
        df.lastKeyEventTime = SystemClock.uptimeMillis();
        // 长按检测：ACTION_MULTIPLE，或 ACTION_DOWN 带 repeatCount > 0 或 FLAG_LONG_PRESS
        boolean isRepeatDown = (act == KeyEvent.ACTION_DOWN
                && (e.getRepeatCount() > 0
                || (e.getFlags() & KeyEvent.FLAG_LONG_PRESS) != 0));
        boolean isMultiple = (act == KeyEvent.ACTION_MULTIPLE);
        // A repeat arriving while no repeat is active queues the step only if none is pending and
        // starts the runnable at once.
        if (isMultiple || isRepeatDown) {
            df.keyHeld = 1;
            if (df.keyRepeatStep == 0) {
                if (df.pendingKeyStep == 0) df.pendingKeyStep = step;
                android.os.Handler h = df.handler;
                if (h != null) {
                    Runnable fr = df.focusRunnable;
                    if (fr == null) {
                        fr = new DynamicFollowingKeyRepeatRunnable(df);
                        df.focusRunnable = fr;
                    }
                    h.removeCallbacks(fr);
                    h.postDelayed(fr, 0);
                    android.app.Activity a = df.getActivity();
                    if (a != null) {
                        View fg = a.findViewById(com.xx.blbl.R.id.myTabView);
                        if (fg instanceof android.view.ViewGroup) {
                            ((android.view.ViewGroup) fg).setDescendantFocusability(
                                    android.view.ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                        }
                    }
                }
            }
        }
        // 识别长按（repeatCount>0 或 FLAG_LONG_PRESS）
        // keyHeld is recomputed on every press. A plain first press sets it to 0, so the runnable
        // makes one move and stops.
        if (act == KeyEvent.ACTION_DOWN) {
            if (e.getRepeatCount() > 0 || (e.getFlags() & KeyEvent.FLAG_LONG_PRESS) != 0) {
                df.keyHeld = 1;
            } else {
                df.keyHeld = 0;
            }
        } else if (act == KeyEvent.ACTION_MULTIPLE) {
            df.keyHeld = 1;
        }
        // The latest direction always overwrites pendingKeyStep; while a repeat is active the
        // runnable keeps using keyRepeatStep and ignores it.
        df.pendingKeyStep = step;
        android.os.Handler h = df.handler;
        if (h != null) {
            Runnable fr = df.focusRunnable;
            if (fr == null) {
                fr = new DynamicFollowingKeyRepeatRunnable(df);
                df.focusRunnable = fr;
            }
            // Removing before posting keeps at most one instance queued, and the zero delay moves
            // focus on the next looper pass instead of waiting out the 70 ms retry.
            h.removeCallbacks(fr);
            h.postDelayed(fr, 0);
            android.app.Activity a = df.getActivity();
            if (a != null) {
                View fg = a.findViewById(com.xx.blbl.R.id.myTabView);
                if (fg instanceof android.view.ViewGroup) {
                    ((android.view.ViewGroup) fg).setDescendantFocusability(
                            android.view.ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                }
            }
        }
        // Consuming down and up presses keeps the default focus search from moving focus a second
        // time.
        return true;
    }
}
