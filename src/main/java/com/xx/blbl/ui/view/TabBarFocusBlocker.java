/*
 * Switches focusability of a fixed set of views inside myTabView, found from any view in the same
 * window. block makes each one non-focusable in both normal and touch mode, and unblock makes each
 * one focusable in both. Both return early when the view, the root or myTabView is missing, and
 * skip any id not found. KeepFocusInRecyclerOnKeyListener calls block before a lane move.
 */
package com.xx.blbl.ui.view;

import android.view.View;
import android.view.ViewGroup;

import com.xx.blbl.R;

public final class TabBarFocusBlocker {
    /**
     * This changes each button's own focusable flag, so it lasts until unblock regardless of the
     * container's descendant focusability setting.
     */
    public static void block(View view) {
        if (view == null) {
            return;
        }
        // Searching from the root lets any view in the window be passed in.
        View root = view.getRootView();
        if (root == null) {
            return;
        }
        // Lookups are scoped to the tab bar, so views with the same ids elsewhere in the window
        // are not touched.
        View myTabView = root.findViewById(R.id.myTabView);
        if (!(myTabView instanceof ViewGroup)) {
            return;
        }
        ViewGroup g = (ViewGroup) myTabView;
        // A button absent from the layout is skipped, so layouts lacking some of these ids still
        // work.
        View btnSearch = g.findViewById(R.id.button_search);
        if (btnSearch != null) {
            btnSearch.setFocusable(false);
            btnSearch.setFocusableInTouchMode(false);
        }
        View btnHome = g.findViewById(R.id.button_home);
        if (btnHome != null) {
            btnHome.setFocusable(false);
            btnHome.setFocusableInTouchMode(false);
        }
        View btnCategory = g.findViewById(R.id.button_category);
        if (btnCategory != null) {
            btnCategory.setFocusable(false);
            btnCategory.setFocusableInTouchMode(false);
        }
        View btnDynamic = g.findViewById(R.id.button_dynamic);
        if (btnDynamic != null) {
            btnDynamic.setFocusable(false);
            btnDynamic.setFocusableInTouchMode(false);
        }
        View btnLive = g.findViewById(R.id.button_live);
        if (btnLive != null) {
            btnLive.setFocusable(false);
            btnLive.setFocusableInTouchMode(false);
        }
        View btnMe = g.findViewById(R.id.button_me);
        if (btnMe != null) {
            btnMe.setFocusable(false);
            btnMe.setFocusableInTouchMode(false);
        }
        View imgAvatar = g.findViewById(R.id.image_avatar);
        if (imgAvatar != null) {
            imgAvatar.setFocusable(false);
            imgAvatar.setFocusableInTouchMode(false);
        }
        View btnSetting = g.findViewById(R.id.button_setting);
        if (btnSetting != null) {
            btnSetting.setFocusable(false);
            btnSetting.setFocusableInTouchMode(false);
        }
    }

    /**
     * This sets both flags to true whatever they were before, so a button that was not focusable
     * before block becomes focusable after unblock.
     */
    public static void unblock(View view) {
        if (view == null) {
            return;
        }
        View root = view.getRootView();
        if (root == null) {
            return;
        }
        View myTabView = root.findViewById(R.id.myTabView);
        if (!(myTabView instanceof ViewGroup)) {
            return;
        }
        ViewGroup g = (ViewGroup) myTabView;
        // Each button is found and handled the same way as in block, with missing ids skipped.
        View btnSearch = g.findViewById(R.id.button_search);
        if (btnSearch != null) {
            btnSearch.setFocusable(true);
            btnSearch.setFocusableInTouchMode(true);
        }
        View btnHome = g.findViewById(R.id.button_home);
        if (btnHome != null) {
            btnHome.setFocusable(true);
            btnHome.setFocusableInTouchMode(true);
        }
        View btnCategory = g.findViewById(R.id.button_category);
        if (btnCategory != null) {
            btnCategory.setFocusable(true);
            btnCategory.setFocusableInTouchMode(true);
        }
        View btnDynamic = g.findViewById(R.id.button_dynamic);
        if (btnDynamic != null) {
            btnDynamic.setFocusable(true);
            btnDynamic.setFocusableInTouchMode(true);
        }
        View btnLive = g.findViewById(R.id.button_live);
        if (btnLive != null) {
            btnLive.setFocusable(true);
            btnLive.setFocusableInTouchMode(true);
        }
        View btnMe = g.findViewById(R.id.button_me);
        if (btnMe != null) {
            btnMe.setFocusable(true);
            btnMe.setFocusableInTouchMode(true);
        }
        View imgAvatar = g.findViewById(R.id.image_avatar);
        if (imgAvatar != null) {
            imgAvatar.setFocusable(true);
            imgAvatar.setFocusableInTouchMode(true);
        }
        View btnSetting = g.findViewById(R.id.button_setting);
        if (btnSetting != null) {
            btnSetting.setFocusable(true);
            btnSetting.setFocusableInTouchMode(true);
        }
    }

}
