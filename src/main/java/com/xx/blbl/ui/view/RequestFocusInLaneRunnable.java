/*
 * Finishes a lane move started by KeepFocusInRecyclerOnKeyListener. Posted on the outer lane list,
 * each run keeps the tab bar and tab layout blocked, finds the inner grid of the target lane and
 * focuses the matching column. On success, or once attempts run out, it clears sLaneMovePending
 * and restores FOCUS_AFTER_DESCENDANTS on the lane list, tab bar and tab layout. If the inner item
 * is not laid out yet, it hands off to RequestFocusAtPositionRunnable but still counts the run as
 * unhandled and retries.
 */
package com.xx.blbl.ui.view;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.xx.blbl.R;

/**
 * Posted after a lane move. It finds the nested R.id.recyclerView in the lane item at mTargetPos
 * and focuses the item in column mColumn. It retries every 16 ms for up to 120 attempts, roughly
 * 1.9 s.
 */
public final class RequestFocusInLaneRunnable implements Runnable {
    public final RecyclerView mLaneRv;
    public final int mTargetPos;
    /**
     * Down selects the first row of the target lane; any other code selects the last row.
     */
    public final int mKeyCode;
    /**
     * The column of the origin item (position modulo span), reused in the target grid.
     */
    public final int mColumn;
    public int mAttempts;

    public RequestFocusInLaneRunnable(RecyclerView laneRv, int targetPos, int keyCode, int column) {
        this.mLaneRv = laneRv;
        this.mTargetPos = targetPos;
        this.mKeyCode = keyCode;
        this.mColumn = column;
        this.mAttempts = 120;
    }

    @Override
    public void run() {
        RecyclerView laneRv = this.mLaneRv;
        if (laneRv == null) {
            return;
        }
        // The blocks are set again on each run while the move is in progress.
        View root = laneRv.getRootView();
        if (root != null) {
            View myTabView = root.findViewById(R.id.myTabView);
            if (myTabView instanceof ViewGroup) {
                ((ViewGroup) myTabView).setDescendantFocusability(android.view.ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            }
            View tabLayout = root.findViewById(R.id.tabLayout);
            if (tabLayout instanceof ViewGroup) {
                ((ViewGroup) tabLayout).setDescendantFocusability(android.view.ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            }
        }

        RecyclerView.LayoutManager outerLm = laneRv.getLayoutManager();
        boolean handled = false;
        if (outerLm != null) {
            // This is null until the smooth scroll brings the target lane on screen; that case is
            // retried.
            View holderView = outerLm.findViewByPosition(this.mTargetPos);
            if (holderView != null) {
                View rv = holderView.findViewById(R.id.recyclerView);
                if (rv instanceof RecyclerView) {
                    RecyclerView targetRv = (RecyclerView) rv;
                    RecyclerView.Adapter<?> adp = targetRv.getAdapter();
                    if (adp != null) {
                        int cnt = adp.getItemCount();
                        if (cnt > 0) {
                            int span = 1;
                            RecyclerView.LayoutManager tlm = targetRv.getLayoutManager();
                            if (tlm instanceof GridLayoutManager) {
                                int ss = ((GridLayoutManager) tlm).getSpanCount();
                                if (ss > 0) span = ss;
                            }
                            // Moving down lands in the first row, moving up in the last row of the lane
                            int targetPosInLane;
                            if (this.mKeyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                                // A column past the item count clamps to the last item. Example:
                                // column 2 with 2 items gives 1.
                                targetPosInLane = this.mColumn >= cnt ? cnt - 1 : this.mColumn;
                            } else {
                                // This is the start of the last row plus the column, clamped.
                                // Example: 10 items, span 4, column 2 gives 8 + 2 = 10, clamped to
                                // 9.
                                targetPosInLane = ((cnt - 1) / span) * span + this.mColumn;
                                if (targetPosInLane >= cnt) {
                                    targetPosInLane = cnt - 1;
                                }
                            }
                            if (tlm != null) {
                                View target = tlm.findViewByPosition(targetPosInLane);
                                if (target != null && target.requestFocus()) {
                                    handled = true;
                                } else {
                                    // After the handoff, handled stays false, so this runnable
                                    // keeps retrying as well and may call requestFocus again on a
                                    // later run.
                                    targetRv.scrollToPosition(targetPosInLane);
                                    targetRv.post(new RequestFocusAtPositionRunnable(targetRv, targetPosInLane));
                                }
                            }
                        }
                    }
                }
            }
        }

        // Success ends the move: the flag is cleared so up/down keys work again, and focus rules
        // return to normal.
        if (handled) {
            KeepFocusInRecyclerOnKeyListener.sLaneMovePending = false;
            laneRv.setDescendantFocusability(android.view.ViewGroup.FOCUS_AFTER_DESCENDANTS);
            if (root != null) {
                View myTabView = root.findViewById(R.id.myTabView);
                if (myTabView instanceof ViewGroup) {
                    ((ViewGroup) myTabView).setDescendantFocusability(android.view.ViewGroup.FOCUS_AFTER_DESCENDANTS);
                }
                View tabLayout = root.findViewById(R.id.tabLayout);
                if (tabLayout instanceof ViewGroup) {
                    ((ViewGroup) tabLayout).setDescendantFocusability(android.view.ViewGroup.FOCUS_AFTER_DESCENDANTS);
                }
            }
            return;
        }

        // With 120 attempts there are at most 120 runs before giving up.
        this.mAttempts--;
        if (this.mAttempts > 0) {
            laneRv.postDelayed(this, 16);
            return;
        }

        // Giving up performs the same cleanup, so a failed lane move does not leave keys swallowed
        // or the tab bar blocked.
        KeepFocusInRecyclerOnKeyListener.sLaneMovePending = false;
        laneRv.setDescendantFocusability(android.view.ViewGroup.FOCUS_AFTER_DESCENDANTS);
        if (root != null) {
            View myTabView = root.findViewById(R.id.myTabView);
            if (myTabView instanceof ViewGroup) {
                ((ViewGroup) myTabView).setDescendantFocusability(android.view.ViewGroup.FOCUS_AFTER_DESCENDANTS);
            }
            View tabLayout = root.findViewById(R.id.tabLayout);
            if (tabLayout instanceof ViewGroup) {
                ((ViewGroup) tabLayout).setDescendantFocusability(android.view.ViewGroup.FOCUS_AFTER_DESCENDANTS);
            }
        }
    }

}
