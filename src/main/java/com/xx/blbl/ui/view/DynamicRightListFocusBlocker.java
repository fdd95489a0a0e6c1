/*
 * Global focus listener that gates whether rightList's children may take focus: when the newly
 * focused view lies under leftList it blocks them, when it lies under rightList it allows them,
 * and any other target leaves the setting unchanged.
 */
package com.xx.blbl.ui.view;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.xx.blbl.ui.MainActivity;

/**
 * 右列焦点封锁器：追踪全局焦点落点，联动 rightList 的 descendantFocusability。
 * - 焦点在 leftList 子树内 → rightList=FOCUS_BLOCK_DESCENDANTS。
 * - 焦点在 rightList 子树内 → rightList=FOCUS_AFTER_DESCENDANTS。
 */
public final class DynamicRightListFocusBlocker implements android.view.ViewTreeObserver.OnGlobalFocusChangeListener {

    public final RecyclerView leftList;
    public final RecyclerView rightList;

    public DynamicRightListFocusBlocker(RecyclerView leftList, RecyclerView rightList) {
        this.leftList = leftList;
        this.rightList = rightList;
    }

    @Override
    public void onGlobalFocusChanged(View oldFocus, View newFocus) {
        // Focus being cleared changes nothing.
        if (newFocus == null) return;
        ViewGroup dl = rightList;
        if (dl == null) return;
        RecyclerView monitorL = leftList;
        // leftList is tested first; if it is null only the rightList check runs.
        if (monitorL != null && MainActivity.isDescendantOf(newFocus, monitorL)) {
            dl.setDescendantFocusability(android.view.ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        } else if (MainActivity.isDescendantOf(newFocus, dl)) {
            dl.setDescendantFocusability(android.view.ViewGroup.FOCUS_AFTER_DESCENDANTS);
        }
    }
}
