/*
 * Base for a paged, focus-aware grid list shown in a tab. initView builds the RecyclerView,
 * adapter and layout manager, then refresh asks the subclass's loadPage for page 1. Bus messages
 * received between onStart and onStop either reload the page or send it back to the top.
 * onHiddenChanged keeps the focused row when the fragment is hidden and restores focus when it is
 * shown. setHasMorePages keeps the adapter's footer row in step with the more-pages flag, and
 * onDestroyView empties the adapter and drops the view references.
 */
package com.xx.blbl.ui.fragment;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.xx.blbl.R;
import com.xx.blbl.ui.BaseListAdapter;
import com.xx.blbl.ui.view.LoadMoreScrollListener;
import com.xx.blbl.ui.view.RequestFocusAtPositionRunnable;
import com.xx.blbl.ui.view.RequestFocusRunnable;
import com.xx.blbl.ui.view.WrapContentGirdLayoutManager;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseRecyclerFragment<MODEL> extends BaseTabFragment {
    /**
     * Page numbers start at 1, and refresh resets them to it.
     */
    public int pageIndex = 1;
    public int pageSize;
    public final int preloadDistance = 12;
    public boolean hasMorePages = true;
    /**
     * Position to focus again when the fragment is shown; -1 means no position was kept.
     */
    public int focusedPosition = -1;
    public LinearLayoutManager layoutManager;
    public BaseListAdapter adapter;
    public boolean loading;
    public RecyclerView recyclerView;

    /**
     * Column count for the default grid layout manager; subclasses may override it.
     */
    public int getSpanCount() {
        return 4;
    }

    /**
     * A subclass may return another manager; initView then skips the grid focus-search hook.
     */
    public LinearLayoutManager createLayoutManager() {
        return new WrapContentGirdLayoutManager(getSpanCount());
    }

    public abstract BaseListAdapter createAdapter();

    /**
     * Subclass hook that fetches the given page; refresh calls it with 1.
     */
    public abstract void loadPage(int pageIndex);

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_recycler;
    }

    @Override
    public void onReload() {
        refresh();
    }

    @Override
    public void initView(View view) {
        recyclerView = view.findViewById(R.id.recyclerView);
        // The adapter is created even when the layout has no RecyclerView, so onHiddenChanged and
        // setHasMorePages still find one.
        adapter = createAdapter();
        if (recyclerView != null) {
            recyclerView.setAdapter(adapter);
        }

        layoutManager = createLayoutManager();
        if (layoutManager instanceof WrapContentGirdLayoutManager) {
            ((WrapContentGirdLayoutManager) layoutManager).focusSearchListener = new GridFocusSearchListener(this);
        }
        if (recyclerView != null) {
            recyclerView.setLayoutManager(layoutManager);
        }
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(new LoadMoreScrollListener(this, 1));
        }

        // The first page loads as soon as the view is built.
        refresh();
    }

    public final void refresh() {
        // Going back to page 1 makes the next loadPage start the list over; onReload and the tab
        // events both come here.
        pageIndex = 1;
        loadPage(pageIndex);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering only while started means bus messages reach this fragment only while it is
        // started; onStop undoes the registration.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    // A shown tab page (tag "tabN") reloads when its tab is clicked again or on the menu key, and
    // goes back to the top on Back.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String event) {
        String tag = getTag();
        if (isHidden() || tag == null || !tag.startsWith("tab")) {
            return;
        }
        // For tag "tab2", substring(3) is "2", so only "clickTab2" matches; "keyMenuPress" reloads
        // whichever tab page is showing.
        if (event.equals("clickTab" + tag.substring(3)) || event.equals("keyMenuPress")) {
            refresh();
        } else if (event.equals("backPressed")) {
            scrollToTopAndFocus();
        }
    }

    public final void scrollToTopAndFocus() {
        if (recyclerView != null) {
            recyclerView.smoothScrollToPosition(0);
        }
        // The smooth scroll is followed by the same focus steps used when the fragment is shown
        // again.
        onHiddenChanged(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            // Remember the focused item so focus can be restored when shown again
            focusedPosition = -1;
            // focusedPosition stays -1 unless a position of 0 or more is found for the focused
            // view or kept by the adapter.
            RecyclerView view = recyclerView;
            if (view != null) {
                View findFocus = view.findFocus();
                if (findFocus != null) {
                    View findView = view.findContainingItemView(findFocus);
                    if (findView != null) {
                        int position = view.getChildLayoutPosition(findView);
                        if (position >= 0) {
                            focusedPosition = position;
                            return;
                        }
                    }
                }
            }
            // When the focused view is not inside a row, the adapter's own last focused position
            // is kept instead.
            BaseListAdapter baseListAdapter = adapter;
            if (baseListAdapter != null) {
                int lastPosition = baseListAdapter.lastFocusedPosition;
                if (lastPosition >= 0) {
                    focusedPosition = lastPosition;
                }
            }
            return;
        }

        BaseListAdapter adapter = this.adapter;
        int paddedPosition = focusedPosition;
        // With no kept position, the adapter's remembered view is tried first; it is focused now
        // and a RequestFocusRunnable is posted to run later on its queue.
        if (paddedPosition < 0) {
            if (adapter != null) {
                View focusedView = adapter.focusedView;
                if (focusedView != null && focusedView.requestFocus()) {
                    focusedView.post(new RequestFocusRunnable(focusedView));
                    return;
                }
            }
            paddedPosition = focusedPosition;
            // This assigns adapter.lastFocusedPosition to paddedPosition; when that is 0 or more,
            // control falls through to the common focus code below with that position.
            if (paddedPosition < 0 && (adapter == null || (paddedPosition = adapter.lastFocusedPosition) < 0)) {
                RecyclerView targetView = recyclerView;
                if (targetView != null) {
                    RecyclerView.LayoutManager layoutManager = targetView.getLayoutManager();
                    if (layoutManager != null) {
                        // With nothing remembered, row 0 gets focus directly if it is laid out;
                        // otherwise the list scrolls there and focuses it after layout.
                        View firstChild = layoutManager.findViewByPosition(0);
                        if (firstChild != null) {
                            firstChild.requestFocus();
                            return;
                        }
                    }
                    targetView.scrollToPosition(0);
                    targetView.post(new RequestFocusAtPositionRunnable(targetView, 0));
                }
                return;
            }
        }

        RecyclerView targetView = recyclerView;
        if (targetView != null) {
            RecyclerView.LayoutManager layoutManager = targetView.getLayoutManager();
            if (layoutManager != null) {
                // Example: focusedPosition 7 with row 7 off screen gives null here, so the list
                // scrolls to 7 and the posted runnable focuses row 7 once it is laid out.
                View child = layoutManager.findViewByPosition(paddedPosition);
                if (child != null) {
                    child.requestFocus();
                    return;
                }
            }
            targetView.scrollToPosition(paddedPosition);
            targetView.post(new RequestFocusAtPositionRunnable(targetView, paddedPosition));
        }
    }

    public final void setHasMorePages(boolean hasMore) {
        BaseListAdapter adapter = this.adapter;
        if (adapter != null) {
            // Example: 20 items and hasFooter false, called with true, reports a footer inserted
            // at position 20; called with the current value, nothing is reported.
            boolean changed = adapter.hasFooter != hasMore;
            adapter.hasFooter = hasMore;
            // The footer row shows while more pages exist: the list is told, so its rows stay in step.
            if (changed && hasMore) adapter.notifyItemInserted(adapter.items.size());
            else if (changed) adapter.notifyItemRemoved(adapter.items.size());
        }
        // The flag is stored even when there is no adapter.
        this.hasMorePages = hasMore;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BaseListAdapter adapter = this.adapter;
        if (adapter != null) {
            adapter.focusedView = null;
            // Items are cleared and the removal is reported with the old count, so the adapter
            // keeps no rows or focused view past the destroyed layout; the fields below are nulled
            // for the same reason.
            ArrayList<Object> items = adapter.items;
            int previousItemCount = items.size();
            items.clear();
            adapter.notifyItemRangeRemoved(0, previousItemCount);
        }
        this.adapter = null;
        this.layoutManager = null;
        this.recyclerView = null;
    }
}
