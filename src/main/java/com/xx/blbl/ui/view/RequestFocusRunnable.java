/*
 * Requests focus on the held view when run, and does nothing if that view is null.
 */
package com.xx.blbl.ui.view;

import android.view.View;

public final class RequestFocusRunnable implements Runnable {
    public final View mView;

    public RequestFocusRunnable(View view) {
        this.mView = view;
    }

    @Override
    public void run() {
        if (this.mView != null) {
            this.mView.requestFocus();
        }
    }

}
