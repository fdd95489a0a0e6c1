package com.xx.blbl.ui.fragment;

import com.xx.blbl.AppController;

public final class CdnDebugOptionClickListener implements android.content.DialogInterface.OnClickListener {

    private final SettingsFragment fragment;

    private final String[] options;

    public CdnDebugOptionClickListener(SettingsFragment fragment, String[] options) {
        this.fragment = fragment;
        this.options = options;
    }

    @Override
    public void onClick(android.content.DialogInterface dialog, int which) {
        String selectedOption = options[which];
        // Index 0 turns the CDN debug toast off and any other index turns it on, so the order of
        // the options matters. The value is saved with apply(), which writes asynchronously.
        boolean isEnabled = which != 0;
        AppController.appHolder.getInstance().getSharedPreferences("BLBL", 0).edit().putBoolean("cdn_debug_toast", isEnabled).apply();
        SettingsFragment.updateCommonSettingInfoByTitle(fragment, "播放CDN域名调试", selectedOption);
        // If the toast fails, the exception is swallowed so the dialog is still dismissed.
        try {
            android.widget.Toast.makeText(AppController.appHolder.getInstance(), "CDN调试: " + selectedOption, 0).show();
        } catch (Exception ignored) {
        }
        dialog.dismiss();
    }
}
