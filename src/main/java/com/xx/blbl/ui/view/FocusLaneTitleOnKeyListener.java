/*
 * Moves focus from a title view down into its RecyclerView: a DPAD_DOWN press focuses item 0,
 * scrolling to it and retrying through RequestFocusAtPositionRunnable when that item is not shown
 * or refuses focus.
 */
package com.xx.blbl.ui.view;

import android.view.KeyEvent;

import androidx.recyclerview.widget.RecyclerView;

/** 焦点职责：
 * - 按下 DPAD_DOWN 时把焦点移到 RecyclerView 的第一项。
 */
public final class FocusLaneTitleOnKeyListener implements android.view.View.OnKeyListener {

    public final RecyclerView recyclerView;

    public FocusLaneTitleOnKeyListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public boolean onKey(android.view.View v, int keyCode, KeyEvent event) {
        if (event == null) return false;
        int action = event.getAction();
        // Only presses and repeats are handled; releases pass through.
        if (action != KeyEvent.ACTION_DOWN && action != KeyEvent.ACTION_MULTIPLE) return false;
        int kc = keyCode != KeyEvent.KEYCODE_UNKNOWN ? keyCode : event.getKeyCode();
        if (kc == KeyEvent.KEYCODE_UNKNOWN) {
            // Linux 输入扫描码：108 = 下，103 = 上
            int scanCode = event.getScanCode();
            if (scanCode == 108) {
                kc = KeyEvent.KEYCODE_DPAD_DOWN;
            } else if (scanCode == 103) {
                kc = KeyEvent.KEYCODE_DPAD_UP;
            }
        }
        // Up is mapped from its scan code but not handled, so it returns false.
        if (kc == KeyEvent.KEYCODE_DPAD_DOWN) {
            RecyclerView rv = recyclerView;
            if (rv == null) return false;
            RecyclerView.Adapter<?> a = rv.getAdapter();
            // With no adapter or no items the key is left for the default navigation.
            if (a != null && a.getItemCount() > 0) {
                RecyclerView.LayoutManager lm = rv.getLayoutManager();
                if (lm != null) {
                    android.view.View child = lm.findViewByPosition(0);
                    if (child != null) {
                        if (child.requestFocus()) return true;
                    }
                }
                // Returns true before focus has moved, so default navigation does not also act on
                // this press.
                rv.smoothScrollToPosition(0);
                rv.post(new RequestFocusAtPositionRunnable(rv, 0));
                return true;
            }
        }
        return false;
    }
}
