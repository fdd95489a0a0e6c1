/*
 * Dialog click handler whose effect is fixed by kind at construction; which button was pressed is
 * ignored.
 */
package com.xx.blbl.ui

import android.content.Context
import android.content.DialogInterface

/**
 * 用户协议对话框：kind 1 同意（记下 userAgree，不再显示），kind 0 不同意（退出）。
 */
class AgreementDialogListener(private val activity: MainActivity, private val kind: Int) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Any kind other than 1 takes the else branch, so it finishes the activity just as 0 does.
        if (kind == 1) {
            activity.getSharedPreferences("BLBL", Context.MODE_PRIVATE).edit().putBoolean("userAgree", true).apply()
            dialog?.dismiss()
        } else {
            activity.finish()
        }
    }
}
