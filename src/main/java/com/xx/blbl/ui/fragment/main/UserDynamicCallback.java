/*
 * Callback for the dynamic page's video feed, also used as an item click listener. A click resets
 * paging and calls loadNextPage. With kind 0, results and errors go to DynamicResponseTask or
 * DynamicErrorTask in the view scope. With any other kind it fills the FollowingAdapter itself:
 * page 1 replaces the items and scrolls to the top, and later pages append. After that it clears
 * the loading state, puts focus back and restores the tab bar's focus when nothing is pending.
 */
package com.xx.blbl.ui.fragment.main;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.xx.blbl.R;
import com.xx.blbl.model.video.VideoModel;
import com.xx.blbl.network.NetResultCallback;
import com.xx.blbl.network.response.BaseResponse;
import com.xx.blbl.network.response.UserDynamicResponse;

import adapter.FollowingAdapter;

import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import listener.OnItemClickListener;
import util.ToastHelper;

public final class UserDynamicCallback implements NetResultCallback, OnItemClickListener {

    /**
     * 0 selects the task-launching role; other values make this callback update the fragment
     * directly.
     */
    public final int kind;

    public final DynamicFragment fragment;

    public UserDynamicCallback(DynamicFragment dynamicFragment, int kind) {
        this.kind = kind;
        this.fragment = dynamicFragment;
    }

    @Override
    public void onClick(View view, int position) {
        DynamicFragment fragment = this.fragment;
        // Page 1 and offset 0 make the next load start the feed over, which the response branch
        // then treats as a replace.
        fragment.page = 1;
        fragment.lastOffset = 0L;
        DynamicFragment.loadNextPage(fragment);
    }

    @Override
    public void onFailure(Throwable error) {
        switch (kind) {
            case 0: {
                DynamicFragment fragment = this.fragment;
                // The loading flag is cleared here at once, while DynamicErrorTask handles the
                // error itself.
                fragment.loadingDynamic = false;
                DynamicErrorTask action = new DynamicErrorTask(fragment, error);
                BuildersKt.launch(fragment.viewScope(), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, action);
                return;
            }
            default: {
                DynamicFragment fragment = this.fragment;
                Context context = fragment.getContext();
                if (context != null) {
                    // String.valueOf turns a missing message into the text "null", so a toast
                    // always shows when a context exists.
                    ToastHelper.showToast(Toast.LENGTH_SHORT, context, String.valueOf(error != null ? error.getMessage() : null));
                }
                fragment.loadingDynamic = false;
                fragment.showLoading(false);
                return;
            }
        }
    }

    @Override
    public void onResponse(Object response) {
        switch (kind) {
            case 0: {
                BaseResponse response2 = (BaseResponse) response;
                DynamicFragment fragment = this.fragment;
                BuildersKt.launch(fragment.viewScope(), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new DynamicResponseTask(response2, fragment));
                return;
            }
            default: {
                BaseResponse result = (BaseResponse) response;
                DynamicFragment fragment = this.fragment;
                DynamicFragment fragment2 = fragment;
                View dynamicList = fragment2.dynamicList;
                // Focus is captured before the adapter changes so it can be requested again
                // afterwards.
                View focusedView = dynamicList != null ? dynamicList.findFocus() : null;

                if (result != null) {
                    BaseResponse localBaseResponse = result;
                    UserDynamicResponse localUserDynamicResponse = (UserDynamicResponse) localBaseResponse.getData();
                    if (localUserDynamicResponse != null) {
                        List<VideoModel> localList = localUserDynamicResponse.getArchives();
                        if (localList != null) {
                            // Page 1 resets hasMoreDynamic and replaces the items, scrolling back
                            // to row 0 so the new feed shows from its start.
                            if (fragment.page == 1) {
                                fragment.hasMoreDynamic = true;
                                FollowingAdapter localVideoAdapter = fragment.followAdapter;
                                if (localVideoAdapter != null) {
                                    localVideoAdapter.setItems(localList);
                                }
                                if (fragment.gridLayoutManager != null) {
                                    LinearLayoutManager localLinearLayoutManager = fragment.gridLayoutManager;
                                    if (localLinearLayoutManager != null) {
                                        localLinearLayoutManager.scrollToPosition(0);
                                    }
                                }
                            } else {
                                FollowingAdapter localVideoAdapter = fragment.followAdapter;
                                if (localVideoAdapter != null) {
                                    localVideoAdapter.appendItems(localList);
                                }
                            }
                            // An empty archive list ends paging even on page 1, overriding the
                            // reset above.
                            if (localList.isEmpty()) {
                                fragment.hasMoreDynamic = false;
                            }
                        }
                    }
                }

                // The loading state is cleared whether or not the response held data.
                fragment.loadingDynamic = false;
                fragment.showLoading(false);

                if (focusedView != null) {
                    View followList = fragment.followList;
                    // The saved view gets focus back only if neither list has focus now.
                    if ((followList == null || !followList.hasFocus()) && ((dynamicList = fragment.dynamicList) == null || !dynamicList.hasFocus())) {
                        focusedView.requestFocus();
                    }
                }

                // Tab-bar descendants become focusable again only once no key step is pending or
                // held and neither load is running.
                if ((fragment.keyRepeatStep
                        | fragment.pendingKeyStep
                        | fragment.keyHeld) == 0
                        && !fragment.loadingFollowing
                        && !fragment.loadingDynamic) {
                    Activity activity = fragment.getActivity();
                    if (activity != null) {
                        View view3 = activity.findViewById(R.id.myTabView);
                        if (view3 instanceof ViewGroup) {
                            ((ViewGroup) view3).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                        }
                    }
                }
            }
        }
    }
}
