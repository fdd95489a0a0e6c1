/*
 * Keeps D-pad up/down focus inside a RecyclerView grid, moving one row (the span count) per press,
 * and moves into the neighbouring lane of an outer RecyclerView when the row would leave the list
 * at either end. On key release it only re-enables focus for the tab bar, tab layout and left
 * navigation, lifting blocks set while a key was held. On key press it computes the target
 * position and focuses that item directly when it is laid out; otherwise it scrolls and posts
 * RequestFocusAtPositionRunnable. A lane move sets the shared sLaneMovePending flag, blocks the
 * tab bar and posts RequestFocusInLaneRunnable, which clears the flag; until then every up/down
 * key is swallowed. At the end of the right-hand list backed by a FollowingAdapter it also asks
 * DynamicFragment for the next page.
 */
package com.xx.blbl.ui.view;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.xx.blbl.R;
import com.xx.blbl.ui.fragment.main.DynamicFragment;

import adapter.FollowingAdapter;

/**
 * Returning true consumes the key and stops the framework's own focus search; returning false lets
 * default focus movement run.
 */
public final class KeepFocusInRecyclerOnKeyListener implements View.OnKeyListener {
    // Set while focus is being moved into a neighbouring lane; cleared by RequestFocusInLaneRunnable.
    public static boolean sLaneMovePending;
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // With no event there is nothing to inspect, so the key is left to default handling.
        if (event == null) {
            return false;
        }
        int action = event.getAction();
        // Release branch: it never consumes the key except while a lane move is pending, so the
        // framework still sees the release.
        if (action == KeyEvent.ACTION_UP || action == 3) {
            // A zero keyCode parameter falls back to the event's own key code, then to its scan
            // code.
            if (keyCode == KeyEvent.KEYCODE_UNKNOWN) keyCode = event.getKeyCode();
            // Map raw scan codes to D-pad down/up
            if (keyCode == KeyEvent.KEYCODE_UNKNOWN) {
                int scanCode = event.getScanCode();
                if (scanCode == 108) keyCode = KeyEvent.KEYCODE_DPAD_DOWN;
                else if (scanCode == 103) keyCode = KeyEvent.KEYCODE_DPAD_UP;
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                // While RequestFocusInLaneRunnable is still working, releases are swallowed so
                // nothing else reacts to them.
                if (sLaneMovePending) {
                    return true;
                }
                // Releasing up/down lifts the FOCUS_BLOCK_DESCENDANTS that the held-key path put
                // on the tab layout and the left navigation.
                View root = v.getRootView();
                if (root != null) {
                    View tabLayout = root.findViewById(R.id.tabLayout);
                    if (tabLayout instanceof ViewGroup) {
                        ((ViewGroup) tabLayout).setDescendantFocusability(android.view.ViewGroup.FOCUS_AFTER_DESCENDANTS);
                    }
                    View leftNav = root.findViewById(R.id.recyclerViewLeft);
                    if (leftNav instanceof ViewGroup) {
                        ((ViewGroup) leftNav).setDescendantFocusability(android.view.ViewGroup.FOCUS_AFTER_DESCENDANTS);
                    }
                }
                // Walks up the parents to the nearest RecyclerView ancestor, stopping at a
                // non-View parent or the top of the tree.
                RecyclerView parentRv = null;
                View cur = v;
                while (true) {
                    ViewParent parent = cur.getParent();
                    if (parent == null) {
                        break;
                    }
                    if (parent instanceof RecyclerView) {
                        parentRv = (RecyclerView) parent;
                        break;
                    }
                    if (parent instanceof View) {
                        cur = (View) parent;
                    } else {
                        break;
                    }
                }
                if (parentRv != null && (parentRv.getId() == R.id.recyclerViewRight)) {
                    RecyclerView.Adapter<?> adp = parentRv.getAdapter();
                    if (adp instanceof FollowingAdapter) {
                        DynamicFragment df = ((FollowingAdapter) adp).fragment;
                        // While the right list's fragment is still loading, this returns before
                        // the tab bar is re-enabled, so the block set when the next page was
                        // requested stays in place.
                        if (df != null && df.loadingDynamic) {
                            return false;
                        }
                    }
                }
                // Otherwise the tab bar's descendants become focusable again after every up/down
                // release.
                if (root != null) {
                    View myTabView = root.findViewById(R.id.myTabView);
                    if (myTabView instanceof ViewGroup) {
                        ((ViewGroup) myTabView).setDescendantFocusability(android.view.ViewGroup.FOCUS_AFTER_DESCENDANTS);
                    }
                }
            }
            return false;
        }

        // Any press action other than down or multiple is left to default handling.
        if (action != KeyEvent.ACTION_DOWN && action != KeyEvent.ACTION_MULTIPLE) {
            return false;
        }
        if (keyCode == KeyEvent.KEYCODE_UNKNOWN) {
            keyCode = event.getKeyCode();
        }
        // Map raw scan codes to D-pad down/up
        if (keyCode == KeyEvent.KEYCODE_UNKNOWN) {
            int scanCode = event.getScanCode();
            if (scanCode == 108) {
                keyCode = KeyEvent.KEYCODE_DPAD_DOWN;
            } else if (scanCode == 103) {
                keyCode = KeyEvent.KEYCODE_DPAD_UP;
            }
        }
        // Left re-enables the tab bar so default focus search can move out of the grid into it;
        // the key is not consumed.
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            View root = v.getRootView();
            if (root != null) {
                View myTabView = root.findViewById(R.id.myTabView);
                if (myTabView instanceof ViewGroup) {
                    ((ViewGroup) myTabView).setDescendantFocusability(android.view.ViewGroup.FOCUS_AFTER_DESCENDANTS);
                }
            }
            return false;
        }
        // Only up and down are managed here; every other key falls through.
        if (keyCode != KeyEvent.KEYCODE_DPAD_UP && keyCode != KeyEvent.KEYCODE_DPAD_DOWN) {
            return false;
        }
        // +1 moves toward higher positions (down), -1 toward lower (up).
        final int direction = keyCode == KeyEvent.KEYCODE_DPAD_DOWN ? 1 : -1;

        // A second lane move cannot start while one is pending; repeats are consumed.
        if (sLaneMovePending) {
            return true;
        }

        // For a held or repeated key, the tab bar, tab layout and left nav are blocked so fast
        // scrolling cannot drop focus into them; the up/down release undoes this. The last two are
        // blocked only when myTabView is found as a ViewGroup.
        if (action == KeyEvent.ACTION_MULTIPLE || event.getRepeatCount() > 0 || (event.getFlags() & KeyEvent.FLAG_LONG_PRESS) != 0) {
            View root = v.getRootView();
            if (root != null) {
                View myTabView = root.findViewById(R.id.myTabView);
                if (myTabView instanceof ViewGroup) {
                    ((ViewGroup) myTabView).setDescendantFocusability(android.view.ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                    View tabLayout = root.findViewById(R.id.tabLayout);
                    if (tabLayout instanceof ViewGroup) {
                        ((ViewGroup) tabLayout).setDescendantFocusability(android.view.ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                    }
                    View leftNav = root.findViewById(R.id.recyclerViewLeft);
                    if (leftNav instanceof ViewGroup) {
                        ((ViewGroup) leftNav).setDescendantFocusability(android.view.ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                    }
                }
            }
        }

        RecyclerView parentRv = null;
        View cur = v;
        while (true) {
            ViewParent parent = cur.getParent();
            if (parent == null) {
                break;
            }
            if (parent instanceof RecyclerView) {
                parentRv = (RecyclerView) parent;
                break;
            }
            if (parent instanceof View) {
                cur = (View) parent;
            } else {
                break;
            }
        }

        // Outside any RecyclerView there is no grid to manage, so default handling applies.
        if (parentRv == null) {
            return false;
        }

        // From here on every early exit returns true, so focus stays where it is rather than
        // leaving the list through default search.
        View childView = parentRv.findContainingItemView(v);
        if (childView == null) {
            return true;
        }
        // A negative layout position means the item is not in the current layout, so no target can
        // be derived.
        int pos = parentRv.getChildLayoutPosition(childView);
        if (pos < 0) {
            return true;
        }

        RecyclerView.Adapter<?> adp = parentRv.getAdapter();
        if (adp == null) {
            return true;
        }
        int count = adp.getItemCount();
        if (count <= 0) {
            return true;
        }

        // The step is the grid's span count, or 1 for any other layout manager. Example: span 4,
        // pos 5 gives target 9 for down and 1 for up.
        int spanSize = 1;
        RecyclerView.LayoutManager lm = parentRv.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            int ss = ((GridLayoutManager) lm).getSpanCount();
            if (ss > 0) {
                spanSize = ss;
            }
        }

        int target = pos + direction * spanSize;
        // The target falls off the start or end of this list, so focus must go to another lane or
        // stay put.
        if (target < 0 || target >= count) {
            // On the right list, up at the top is consumed, and down at the end continues only for
            // a FollowingAdapter whose fragment is idle and has more to load.
            if (parentRv.getId() == R.id.recyclerViewRight) {
                if (keyCode != KeyEvent.KEYCODE_DPAD_DOWN) {
                    return true;
                }
                if (!(adp instanceof FollowingAdapter)) {
                    return true;
                }
                DynamicFragment df = ((FollowingAdapter) adp).fragment;
                if (df == null || df.loadingDynamic || !df.hasMoreDynamic) {
                    return true;
                }
                // The page counter is advanced before loadNextPage is called; loadingDynamic and
                // hasMoreDynamic gate the request.
                df.page++;
                DynamicFragment.loadNextPage(df);

                Activity act = df.getActivity();
                if (act == null) {
                    return true;
                }
                // The tab bar is looked up through the fragment's activity here; without an
                // activity or tab bar the key is consumed and no lane move happens.
                View myTabView = act.findViewById(R.id.myTabView);
                if (!(myTabView instanceof ViewGroup)) {
                    return true;
                }
                ((ViewGroup) myTabView).setDescendantFocusability(android.view.ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            }

            // The column is kept so the lane move lands in the same column. Example: span 4, pos
            // 10 gives column 2.
            final int spanColumn = spanSize > 0 ? (pos % spanSize) : 0;

            // Find the RecyclerView that holds parentRv; laneCur ends as its direct child. With no
            // such ancestor there is no lane, and the key is consumed with nothing done.
            ViewParent laneParent = null;
            View laneCur = parentRv;
            while (true) {
                ViewParent p = laneCur.getParent();
                if (p == null) {
                    return true;
                }
                if (p instanceof RecyclerView) {
                    laneParent = p;
                    break;
                }
                if (p instanceof View) {
                    laneCur = (View) p;
                } else {
                    return true;
                }
            }

            RecyclerView laneRv = (RecyclerView) laneParent;
            // laneCur is the item of the outer list that holds parentRv; its layout position is
            // the current lane.
            View laneChild = laneRv.findContainingItemView(laneCur);
            if (laneChild == null) {
                return true;
            }
            int lanePos = laneRv.getChildLayoutPosition(laneChild);
            if (lanePos < 0) {
                return true;
            }

            // Down picks the next lane and up the previous one. Example: lane 3 gives 4 for down;
            // lane 0 gives -1 for up, which is consumed.
            int targetLanePos = (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) ? lanePos + 1 : lanePos - 1;
            if (targetLanePos < 0) {
                return true;
            }
            RecyclerView.Adapter<?> laneAdp = laneRv.getAdapter();
            // Moving past the last lane, or with no adapter, is consumed and focus stays where it
            // is.
            if (laneAdp == null || targetLanePos >= laneAdp.getItemCount()) {
                return true;
            }

            // The tab buttons are made non-focusable and the tab bar and tab layout are blocked,
            // so focus cannot fall into them while the lane scrolls.
            View root = v.getRootView();
            if (root != null) {
                TabBarFocusBlocker.block(root);
                View myTabView = root.findViewById(R.id.myTabView);
                if (myTabView instanceof ViewGroup) {
                    ((ViewGroup) myTabView).setDescendantFocusability(android.view.ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                }
                View tabLayout = root.findViewById(R.id.tabLayout);
                if (tabLayout instanceof ViewGroup) {
                    ((ViewGroup) tabLayout).setDescendantFocusability(android.view.ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                }
            }

            // This is set before the runnable is posted, so keys arriving in between are
            // swallowed; RequestFocusInLaneRunnable clears it.
            sLaneMovePending = true;
            // The outer list takes focus itself, ahead of its children, so focus parks on it while
            // the target lane scrolls into view. The runnable restores FOCUS_AFTER_DESCENDANTS.
            laneRv.setDescendantFocusability(android.view.ViewGroup.FOCUS_BEFORE_DESCENDANTS);
            laneRv.setFocusable(true);
            laneRv.setFocusableInTouchMode(true);
            laneRv.requestFocus();
            // The smooth scroll means the target lane may not be laid out yet, which is why the
            // runnable retries.
            laneRv.smoothScrollToPosition(targetLanePos);
            // The key code lets the runnable choose the first row for down and the last row for
            // up.
            laneRv.post(new RequestFocusInLaneRunnable(laneRv, targetLanePos, keyCode, spanColumn));
            return true;
        }

        // An in-range target that is already laid out is focused at once.
        if (lm != null) {
            View targetView = lm.findViewByPosition(target);
            if (targetView != null) {
                targetView.requestFocus();
                return true;
            }
        }

        // The tab bar is blocked while the list scrolls to an unlaid target; it stays blocked
        // until an up/down release re-enables it.
        View root = v.getRootView();
        if (root != null) {
            View myTabView = root.findViewById(R.id.myTabView);
            if (myTabView instanceof ViewGroup) {
                ((ViewGroup) myTabView).setDescendantFocusability(android.view.ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            }
        }

        // An instant scroll attaches the target row quickly so the retrying runnable can find it.
        parentRv.scrollToPosition(target);
        RequestFocusAtPositionRunnable runnable = new RequestFocusAtPositionRunnable(parentRv, target);
        // Thirty attempts, the same as the constructor's default, so at most 30 runs.
        runnable.mAttempts = 30;
        parentRv.post(runnable);

        return true;
    }

}
