/*
 * Item focus listener that mirrors focus into the TextView's selected state and, when an item near
 * the end gains focus, requests the next page of followed users. Nearness is measured against the
 * item count of the fragment's dynamicAdapter and followPreloadThreshold; the page and loading
 * flags it sets are the same ones the following runnables check.
 */
package com.xx.blbl.ui.view;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.xx.blbl.network.NetworkManager;
import com.xx.blbl.ui.fragment.main.FollowingCallback;
import com.xx.blbl.ui.fragment.main.DynamicFragment;

import adapter.DynamicAdapter;

/**
 * 焦点变化监听器：
 * - 切换 TextView 的 selected 状态
 * - 获焦时若距末尾不超过 followPreloadThreshold 个 item，预加载下一页
 */
public final class DynamicFollowingLoadMoreOnFocusChangeListener implements View.OnFocusChangeListener {

    public final DynamicFragment fragment;
    public final RecyclerView.ViewHolder holder;
    public final TextView textView;

    public DynamicFollowingLoadMoreOnFocusChangeListener(DynamicFragment fragment, RecyclerView.ViewHolder holder, TextView textView) {
        this.fragment = fragment;
        this.holder = holder;
        this.textView = textView;
    }

    @Override
    public void onFocusChange(android.view.View v, boolean hasFocus) {
        // Runs before any early return, so selection also clears on focus loss.
        if (textView != null) textView.setSelected(hasFocus);

        if (!hasFocus) return;
        DynamicFragment f = fragment;
        if (f == null) return;
        if (v == null) return;
        int pos = holder.getLayoutPosition();
        if (pos < 0) return;
        DynamicAdapter da = f.dynamicAdapter;
        if (da == null) return;
        int total = da.getItemCount();
        if (total < 2) return;
        // E.g. total 20 and threshold 3: positions below 16 return, so positions 16 to 19 trigger
        // a preload.
        if (pos < total - 1 - f.followPreloadThreshold) return;
        int curPage = f.followPage;
        boolean first = (curPage == 0);
        // Page 0 always loads; later pages need hasMoreFollowing, and a pending load blocks a
        // duplicate.
        if (!f.hasMoreFollowing && !first) return;
        if (f.loadingFollowing) return;

        int nextPage = curPage + 1;
        // Set before the request so focusing another item meanwhile finds loadingFollowing true.
        f.followPage = nextPage;
        f.loadingFollowing = true;
        // 加载期间阻断 myTabView 子控件获取焦点
        android.app.Activity act = f.getActivity();
        if (act != null) {
            android.view.View focusGroup = act.findViewById(com.xx.blbl.R.id.myTabView);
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
