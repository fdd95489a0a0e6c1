/*
 * Retries focusing the item at one adapter position of a RecyclerView until it is laid out. Each
 * run re-enables descendant focus and tries findViewByPosition with requestFocus; on failure it
 * scrolls again and re-posts itself every 16 ms while attempts remain.
 */
package com.xx.blbl.ui.view;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class RequestFocusAtPositionRunnable implements Runnable {
    public final RecyclerView mRv;
    public final int mPos;
    /**
     * A countdown of the runs left: with 30, a failing item gets the first run plus 29 retries,
     * about 29 × 16 ms.
     */
    public int mAttempts;

    public RequestFocusAtPositionRunnable(RecyclerView rv, int pos) {
        this.mRv = rv;
        this.mPos = pos;
        this.mAttempts = 30;
    }

    @Override
    public void run() {
        RecyclerView rv = this.mRv;
        if (rv == null) {
            return;
        }
        // Any FOCUS_BLOCK_DESCENDANTS on the list is lifted first, or requestFocus on a child
        // could not succeed.
        rv.setDescendantFocusability(android.view.ViewGroup.FOCUS_AFTER_DESCENDANTS);
        RecyclerView.LayoutManager lm = rv.getLayoutManager();
        if (lm == null) {
            return;
        }
        int pos = this.mPos;
        View v = lm.findViewByPosition(pos);
        if (v == null || !v.requestFocus()) {
            this.mAttempts--;
            if (this.mAttempts > 0) {
                rv.scrollToPosition(pos);
                rv.postDelayed(this, 16);
            }
        }
    }

}
