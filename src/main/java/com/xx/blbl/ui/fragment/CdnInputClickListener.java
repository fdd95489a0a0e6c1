/*
 * Handles confirming the CDN domain dialog: it reduces the typed text to a bare host, saves it as
 * "cdn_domain" in the "BLBL" preferences, shows a label for it on the CDN settings row and toasts
 * the result before closing the dialog.
 */
package com.xx.blbl.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.Toast;

import com.xx.blbl.AppController;

public final class CdnInputClickListener implements DialogInterface.OnClickListener {

    private final SettingsFragment fragment;

    private final EditText input;

    public CdnInputClickListener(SettingsFragment fragment, EditText editText) {
        this.fragment = fragment;
        this.input = editText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String domain = input.getText().toString().trim();
        if (domain.startsWith("http://")) {
            domain = domain.substring(7);
        } else if (domain.startsWith("https://")) {
            domain = domain.substring(8);
        }
        // A leading "//" is stripped whether or not a scheme came before it.
        if (domain.startsWith("//")) {
            domain = domain.substring(2);
        }
        int slashIndex = domain.indexOf('/');
        if (slashIndex >= 0) {
            domain = domain.substring(0, slashIndex);
        }
        domain = domain.trim();
        if (domain.length() == 0) {
            domain = "";
        }
        // An empty value is saved too, and it is shown as the automatic choice.
        SharedPreferences.Editor editor = AppController.getInstance().getSharedPreferences("BLBL", Context.MODE_PRIVATE).edit();
        editor.putString("cdn_domain", domain);
        editor.apply();
        String displayValue = "自动";
        boolean isCustom = false;
        if (domain.length() == 0) {
            displayValue = "自动";
        } else if (domain.equals("upos-hz-mirrorakam.akamaized.net")) {
            displayValue = "akamai";
        } else if (domain.equals("upos-sz-mirrorhw.bilivideo.com")) {
            displayValue = "hw";
        } else if (domain.equals("upos-sz-mirrorcos.bilivideo.com")) {
            displayValue = "cos";
        } else if (domain.equals("upos-sz-mirrorali.bilivideo.com")) {
            displayValue = "ali";
        } else if (domain.equals("upos-sz-mirrorbos.bilivideo.com")) {
            displayValue = "bos";
        } else {
            displayValue = "自定义";
            isCustom = true;
        }
        SettingsFragment.updateCommonSettingInfoByTitle(fragment, "CDN选择", displayValue);
        StringBuilder message = new StringBuilder();
        message.append("CDN已切换为: ").append(displayValue);
        if (isCustom) {
            message.append(" (").append(domain).append(")");
        }
        Toast.makeText(AppController.getInstance(), message.toString(), Toast.LENGTH_LONG).show();
        dialog.dismiss();
    }
}
