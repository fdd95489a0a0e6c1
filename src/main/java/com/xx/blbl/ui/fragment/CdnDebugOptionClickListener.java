/*
 * Click handler for the CDN debug toast choice dialog: it saves the choice to the "BLBL"
 * preferences, shows it on the matching settings row, toasts it and closes the dialog.
 */
package com.xx.blbl.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.xx.blbl.AppController;

public final class CdnDebugOptionClickListener implements DialogInterface.OnClickListener {

    private final SettingsFragment fragment;

    private final String[] options;

    public CdnDebugOptionClickListener(SettingsFragment fragment, String[] options) {
        this.fragment = fragment;
        this.options = options;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String selectedOption = options[which];
        // Option 0 turns the debug toast off; every other index turns it on.
        boolean isEnabled = which != 0;
        AppController.getInstance().getSharedPreferences("BLBL", Context.MODE_PRIVATE).edit().putBoolean("cdn_debug_toast", isEnabled).apply();
        SettingsFragment.updateCommonSettingInfoByTitle(fragment, "播放CDN域名调试", selectedOption);
        try {
            // Any exception from showing the toast is ignored, so the dialog still closes.
            Toast.makeText(AppController.getInstance(), "CDN调试: " + selectedOption, Toast.LENGTH_SHORT).show();
        } catch (Exception ignored) {
        }
        dialog.dismiss();
    }
}
