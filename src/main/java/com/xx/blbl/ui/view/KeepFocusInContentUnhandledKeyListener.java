/*
 * Receives up and down presses no other handler consumed and keeps focus moving within the
 * RecyclerView that holds it. It walks up from the focused view to the nearest RecyclerView,
 * targets the item one row away (span items in a grid, one item otherwise), and focuses it
 * directly or scrolls and defers focus to RequestFocusAtPositionRunnable. When no in-range target
 * exists it falls back to FocusFinder. Once a focused view is found the event is always consumed,
 * and while KeepFocusInRecyclerOnKeyListener.sLaneMovePending is set every up/down press is
 * swallowed.
 */
package com.xx.blbl.ui.view;

import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 未被处理的上下方向键：在焦点所在的 RecyclerView 内按行移动焦点，
 * 无法在其中移动时用 FocusFinder 按方向查找下一个焦点。
 */
public final class KeepFocusInContentUnhandledKeyListener implements View.OnUnhandledKeyEventListener {

    @Override
    public boolean onUnhandledKeyEvent(android.view.View v, KeyEvent event) {
        if (event == null) return false;
        int action = event.getAction();
        if (action != KeyEvent.ACTION_DOWN && action != KeyEvent.ACTION_MULTIPLE) return false;
        int keyCode = event.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_UNKNOWN) {
            // Linux 输入扫描码：108 = 下，103 = 上
            int scanCode = event.getScanCode();
            if (scanCode == 108) {
                keyCode = KeyEvent.KEYCODE_DPAD_DOWN;
            } else if (scanCode == 103) {
                keyCode = KeyEvent.KEYCODE_DPAD_UP;
            }
        }

        int searchDir;
        int step;
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            searchDir = android.view.View.FOCUS_DOWN;
            step = 1;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            searchDir = android.view.View.FOCUS_UP;
            step = -1;
        } else {
            return false;
        }

        // 跨车道移动进行中时直接消费事件
        if (KeepFocusInRecyclerOnKeyListener.sLaneMovePending) {
            return true;
        }

        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup root = (android.view.ViewGroup) v;
            android.view.View focused = root.findFocus();
            if (focused != null) {
                // 向上查找当前焦点所在的 RecyclerView
                android.view.View p = focused;
                RecyclerView rv = null;
                // Stops at the nearest RecyclerView, which may be the focused view itself, or at
                // the top when a parent is not a View.
                while (true) {
                    if (p instanceof RecyclerView) {
                        rv = (RecyclerView) p;
                        break;
                    }
                    ViewParent parent = p.getParent();
                    if (parent == null || !(parent instanceof android.view.View)) break;
                    p = (android.view.View) parent;
                }
                if (rv != null) {
                    android.view.View child = rv.findContainingItemView(focused);
                    if (child != null) {
                        int pos = rv.getChildLayoutPosition(child);
                        if (pos >= 0) {
                            RecyclerView.Adapter<?> a = rv.getAdapter();
                            if (a != null) {
                                int total = a.getItemCount();
                                if (total > 0) {
                                    RecyclerView.LayoutManager lm = rv.getLayoutManager();
                                    int targetPos;
                                    if (lm instanceof GridLayoutManager) {
                                        int span = ((GridLayoutManager) lm).getSpanCount();
                                        // E.g. span 4: pos 6 moves to 10 on down and 2 on up; a
                                        // span of 0 or less falls back to one item.
                                        if (span > 0) targetPos = pos + step * span;
                                        else targetPos = pos + step;
                                    } else {
                                        targetPos = pos + step;
                                    }
                                    // An out-of-range target, e.g. up from pos 2 with span 4
                                    // giving -2, goes to the FocusFinder fallback, which can move
                                    // focus out of the list.
                                    if (targetPos >= 0 && targetPos < total) {
                                        RecyclerView.LayoutManager lm2 = rv.getLayoutManager();
                                        if (lm2 != null) {
                                            android.view.View tv = lm2.findViewByPosition(targetPos);
                                            if (tv != null) {
                                                // The result of requestFocus is not checked; the
                                                // event is consumed either way.
                                                tv.requestFocus();
                                                return true;
                                            }
                                        }
                                        // The target exists but is not laid out: scroll toward it
                                        // and let the posted runnable retry focusing it.
                                        rv.smoothScrollToPosition(targetPos);
                                        RequestFocusAtPositionRunnable runnable =
                                                new RequestFocusAtPositionRunnable(rv, targetPos);
                                        // mAttempts is set to 10 here.
                                        // FocusLaneTitleOnKeyListener leaves it at its default.
                                        runnable.mAttempts = 10;
                                        rv.post(runnable);
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                }
                // 回退：用 FocusFinder 按 searchDir 查找下一个焦点
                android.view.View next = FocusFinder.getInstance().findNextFocus(root, focused, searchDir);
                if (next != null) next.requestFocus();
                return true;
            }
        }
        // Reached when v is not a ViewGroup or nothing under it has focus.
        return false;
    }
}
