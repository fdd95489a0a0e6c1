/*
 * Network callback for the dynamic page, where kind chooses its role. With kind 0 it hands results
 * and errors to FollowingResponseTask or FollowingErrorTask in the fragment's view scope. With any
 * other kind it handles a page of followed users. It wraps new users as profile items, appends
 * them to the dynamic adapter and starts the next load after the first page. It then puts focus
 * back where it was and re-enables focus on the tab bar once no key step or load is pending.
 */
package com.xx.blbl.ui.fragment.main;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.xx.blbl.R;
import com.xx.blbl.model.user.UserInfoModel;
import com.xx.blbl.model.user.following.BaseUserModel;
import com.xx.blbl.model.user.following.FollowingProfileModel;
import com.xx.blbl.model.user.following.FollowingProfileModelWrapper;
import com.xx.blbl.network.NetResultCallback;
import com.xx.blbl.network.response.BaseResponse;
import com.xx.blbl.network.response.GetFollowUserWrapper;

import adapter.DynamicAdapter;

import java.util.ArrayList;
import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class FollowingCallback implements NetResultCallback {

    /**
     * 0 selects the task-launching role; every other value selects the followed-users page
     * handling.
     */
    public final int kind;

    public final DynamicFragment fragment;

    public FollowingCallback(DynamicFragment dynamicFragment, int kind) {
        this.kind = kind;
        this.fragment = dynamicFragment;
    }

    @Override
    public final void onFailure(Throwable error) {
        switch (kind) {
            case 0: {
                DynamicFragment fragment = this.fragment;
                FollowingErrorTask action = new FollowingErrorTask(fragment, error);
                BuildersKt.launch(fragment.viewScope(), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, action);
                return;
            }
            default: {
                DynamicFragment localDynamicFragment = fragment;
                localDynamicFragment.loadingFollowing = false;
                // Example: a failing request while followPage is 3 leaves it at 2 and clears the
                // loading flag.
                localDynamicFragment.followPage--;
                return;
            }
        }
    }

    @Override
    public final void onResponse(Object response) {
        switch (kind) {
            case 0: {
                BaseResponse response2 = (BaseResponse) response;
                DynamicFragment fragment = this.fragment;
                // While this flag is set, the tab-bar focus check at the end of the other branch
                // is skipped.
                fragment.loadingDynamic = true;
                FollowingResponseTask action = new FollowingResponseTask(response2, fragment);
                BuildersKt.launch(fragment.viewScope(), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, action);
                return;
            }
            default: {
                BaseResponse result = (BaseResponse) response;
                DynamicFragment fragment = this.fragment;
                fragment.loadingFollowing = false;
                
                View followList = fragment.followList;
                // Focus is read before the list changes so it can be given back afterwards.
                View focusedView = followList != null ? followList.findFocus() : null;
                
                ArrayList<Object> newItems = new ArrayList<>();
                
                if (result != null) {
                    GetFollowUserWrapper data = (GetFollowUserWrapper) result.getData();
                    if (data != null) {
                        List<UserInfoModel> list = data.getList();
                        if (list != null) {
                            // An empty page ends paging for followed users; a null list leaves
                            // hasMoreFollowing as it was.
                            if (list.isEmpty()) {
                                fragment.hasMoreFollowing = false;
                            } else {
                                for (UserInfoModel userInfo : list) {
                                    // Users whose mid is in pendingItems are skipped. Example:
                                    // three users with one already pending give two wrappers.
                                    if (!fragment.pendingItems.contains(userInfo.getMid())) {
                                        FollowingProfileModelWrapper wrapper = new FollowingProfileModelWrapper();
                                        FollowingProfileModel profile = new FollowingProfileModel();
                                        BaseUserModel baseUser = new BaseUserModel();
                                        
                                        baseUser.setUid(userInfo.getMid());
                                        baseUser.setUname(userInfo.getUname());
                                        baseUser.setFace(userInfo.getFace());
                                        
                                        profile.setInfo(baseUser);
                                        wrapper.setUser_profile(profile);
                                        
                                        newItems.add(wrapper);
                                    }
                                }
                            }
                        }
                    }
                }
                
                if (!newItems.isEmpty()) {
                    DynamicAdapter adapter = fragment.dynamicAdapter;
                    if (adapter != null) {
                        ArrayList<Object> items = adapter.items;
                        int startPos = items.size();
                        items.addAll(newItems);
                        
                        // Example: with 10 rows and two new items, rows 10 and 11 are reported as
                        // one range; a single item is reported on its own.
                        if (newItems.size() == 1) {
                            adapter.notifyItemInserted(startPos);
                        } else {
                            adapter.notifyItemRangeInserted(startPos, newItems.size());
                        }
                    }
                }
                
                // Only the first page of followed users triggers loadNextPage; later pages just
                // append.
                if (fragment.followPage == 1) {
                    DynamicFragment.loadNextPage(fragment);
                }
                
                if (focusedView != null) {
                    View dynamicList = fragment.dynamicList;
                    // Focus is put back only when neither list holds it now, so focus that moved
                    // during the load stays where it went.
                    if (dynamicList == null || !dynamicList.hasFocus()) {
                        View followList2 = fragment.followList;
                        if (followList2 == null || !followList2.hasFocus()) {
                            focusedView.requestFocus();
                        }
                    }
                }
                
                // The tab bar gets focusable descendants back only when all three key-step fields
                // are 0 and neither load is running.
                if ((fragment.keyRepeatStep | fragment.pendingKeyStep | fragment.keyHeld) == 0 &&
                        !fragment.loadingFollowing &&
                        !fragment.loadingDynamic) {
                    Activity activity = fragment.getActivity();
                    if (activity != null) {
                        View tabView = activity.findViewById(R.id.myTabView);
                        if (tabView instanceof ViewGroup) {
                            ((ViewGroup) tabView).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                        }
                    }
                }
            }
        }
    }
}
