/*
 * Polls the following list every 200 ms through the fragment's handler and requests the next page
 * of followed users once the focused item sits at the bottom. It advances followPage, sets
 * loadingFollowing and blocks focus inside myTabView before calling NetworkManager.getFollowing,
 * so a pending load suppresses further requests until that flag is cleared elsewhere.
 */
package com.xx.blbl.ui.view;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.xx.blbl.R;
import com.xx.blbl.network.NetworkManager;
import com.xx.blbl.ui.fragment.main.FollowingCallback;
import com.xx.blbl.ui.fragment.main.DynamicFragment;

public final class DynamicFollowingAutoLoadRunnable implements Runnable {

    public final DynamicFragment fragment;

    public DynamicFollowingAutoLoadRunnable(DynamicFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        DynamicFragment f = fragment;
        if (f == null) return;
        RecyclerView rv = f.followList;
        if (rv == null) return;
        Handler h = f.handler;
        if (h == null) return;
        // Reposting before the remaining checks keeps the poll alive through every later return;
        // only a missing fragment, list or handler above ends it.
        h.postDelayed(this, 200);
        if (!rv.hasFocus()) return;
        if (f.loadingFollowing) return;
        android.view.View curFocused = rv.findFocus();
        if (curFocused == null) return;
        android.view.View child = rv.findContainingItemView(curFocused);
        if (child == null) return;
        int pos = rv.getChildLayoutPosition(child);
        if (pos < 0) return;
        RecyclerView.LayoutManager lm = f.linearLayoutManager;
        if (lm == null) return;
        int total = lm.getItemCount();
        if (total <= 0) return;
        int lastIdx = total - 1;
        // 未触底不加载
        if (rv.canScrollVertically(1) && pos != lastIdx) return;
        int curPage = f.followPage;
        // Page 0 means nothing is loaded yet, so the first page is fetched whatever
        // hasMoreFollowing says.
        boolean first = (curPage == 0);
        if (!f.hasMoreFollowing && !first) return;

        int nextPage = curPage + 1;
        f.followPage = nextPage;
        f.loadingFollowing = true;
        // 加载期间阻断 myTabView 子控件获取焦点
        Activity act = f.getActivity();
        if (act != null) {
            View focusGroup = act.findViewById(R.id.myTabView);
            if (focusGroup instanceof android.view.ViewGroup) {
                ((android.view.ViewGroup) focusGroup)
                        .setDescendantFocusability(android.view.ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            }
        }
        NetworkManager nm = f.lazyHolder.getValue();
        nm.getFollowing(String.valueOf(f.userSession.userId), nextPage,
                new FollowingCallback(f, 1));
    }
}
