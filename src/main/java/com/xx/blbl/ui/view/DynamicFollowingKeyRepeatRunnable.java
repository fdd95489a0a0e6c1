/*
 * Moves focus through the following list one item per tick in the direction of keyRepeatStep (+1
 * down, -1 up), reposting itself every 70 ms while a key is held and requesting the next page when
 * moving down past the last item. It shares state with the key listener: pendingKeyStep is adopted
 * on the first tick, lastKeyEventTime drives an 800 ms timeout, and keyHeld decides whether a
 * successful move keeps repeating. While it runs, myTabView's descendants cannot take focus; each
 * stop restores them unless a following or dynamic load is in progress.
 */
package com.xx.blbl.ui.view;

import android.app.Activity;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.xx.blbl.R;
import com.xx.blbl.network.NetworkManager;
import com.xx.blbl.ui.fragment.main.FollowingCallback;
import com.xx.blbl.ui.fragment.main.DynamicFragment;

public final class DynamicFollowingKeyRepeatRunnable implements Runnable {

    public final DynamicFragment fragment;

    public DynamicFollowingKeyRepeatRunnable(DynamicFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        DynamicFragment f = fragment;
        if (f == null) return;
        Handler h = f.handler;
        if (h == null) return;

        int step = f.keyRepeatStep;
        // A zero keyRepeatStep means no repeat is active: adopt the step queued by the listener
        // and clear it; with nothing queued the runnable exits without reposting.
        if (step == 0) {
            step = f.pendingKeyStep;
            if (step == 0) return;
            f.keyRepeatStep = step;
            f.pendingKeyStep = 0;
            Activity act = f.getActivity();
            if (act != null) {
                View focusGroup = act.findViewById(R.id.myTabView);
                if (focusGroup instanceof android.view.ViewGroup) {
                    ((android.view.ViewGroup) focusGroup)
                            .setDescendantFocusability(
                                    android.view.ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                }
            }
        }

        long now = SystemClock.uptimeMillis();
        // E.g. last key at 1000 ms and now 1850 ms gives 850 > 800, so the repeat stops.
        if (now - f.lastKeyEventTime > 800) {
            f.keyRepeatStep = 0;
            f.pendingKeyStep = 0;
            f.keyHeld = 0;
            h.removeCallbacks(this);
            // 超过 800ms 没有新按键：停止重复，非加载中才恢复 myTabView 子控件获焦
            Activity act = f.getActivity();
            if (act != null && !f.loadingFollowing && !f.loadingDynamic) {
                View v = act.findViewById(R.id.myTabView);
                if (v instanceof android.view.ViewGroup) {
                    ((android.view.ViewGroup) v)
                            .setDescendantFocusability(
                                    android.view.ViewGroup.FOCUS_AFTER_DESCENDANTS);
                }
            }
            return;
        }
        RecyclerView fl = f.followList;
        if (fl == null || !fl.hasFocus()) return;
        // break：稍后重试；走到块尾：停止重复
        do {
            android.view.View curFocused = fl.findFocus();
            if (curFocused == null) break;
            android.view.View child = fl.findContainingItemView(curFocused);
            if (child == null) break;
            int pos = fl.getChildLayoutPosition(child);
            if (pos < 0) break;
            RecyclerView.Adapter<?> ad = fl.getAdapter();
            if (ad == null) break;
            int total = ad.getItemCount();
            if (total <= 0) break;
            // E.g. pos 5 with step -1 targets 4; a target of -1 (up from the first item) skips
            // both branches and reaches the stop block.
            int target = pos + step;
            if (target >= 0) {
                if (target < total) {
                    LinearLayoutManager llm = f.linearLayoutManager;
                    if (llm == null) {
                        fl.smoothScrollToPosition(target);
                        break;
                    }
                    View tv = llm.findViewByPosition(target);
                    // The target is not laid out yet: scroll toward it and break so the next tick,
                    // 70 ms later, can focus it.
                    if (tv == null) {
                        fl.smoothScrollToPosition(target);
                        break;
                    }
                    // A failed requestFocus or a held key breaks to repost; a single press falls
                    // through to stop after one move.
                    if (!tv.requestFocus() || f.keyHeld != 0) break;
                } else if (step > 0) {
                    // 触底：向下时加载下一页
                    int pg = f.followPage;
                    boolean first = (pg == 0);
                    if (f.hasMoreFollowing || first) {
                        // This check keeps a held key from issuing a second request; holding still
                        // breaks to repost, so ticks continue while the page loads.
                        if (!f.loadingFollowing) {
                            int nextPage = pg + 1;
                            f.followPage = nextPage;
                            f.loadingFollowing = true;
                            NetworkManager nm2 = f.lazyHolder.getValue();
                            nm2.getFollowing(String.valueOf(f.userSession.userId), nextPage,
                                    new FollowingCallback(f, 1));
                        }
                        if (f.keyHeld != 0) break;
                    }
                }
            }
            // Reached after a single move, at either end with no key held, or when no further page
            // exists; resets all repeat state.
            f.keyRepeatStep = 0;
            f.pendingKeyStep = 0;
            f.keyHeld = 0;
            h.removeCallbacks(this);
            // 非加载中才恢复 myTabView 子控件获焦
            if (!f.loadingFollowing && !f.loadingDynamic) {
                Activity act = f.getActivity();
                if (act != null) {
                    View v = act.findViewById(R.id.myTabView);
                    if (v instanceof android.view.ViewGroup) {
                        ((android.view.ViewGroup) v)
                                .setDescendantFocusability(
                                        android.view.ViewGroup.FOCUS_AFTER_DESCENDANTS);
                    }
                }
            }
            return;
        } while (false);

        // Only breaks reach here, retrying the same step in 70 ms.
        h.postDelayed(this, 70);
    }
}
