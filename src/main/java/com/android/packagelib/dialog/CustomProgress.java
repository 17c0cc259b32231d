/*
 * Untitled loading dialog that inflates lib_custom_progress and shows the given message in its
 * lib_progress_message view; touches outside the dialog do not dismiss it.
 */
package com.android.packagelib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.android.packagelib.R;

/**
 * 加载中对话框：转圈加一行提示文字.
 */
public class CustomProgress extends Dialog {

    public CustomProgress(Context context, String message) {
        super(context);
        // Must run before setContentView, because window features cannot be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.lib_custom_progress);
        ((TextView) findViewById(R.id.lib_progress_message)).setText(message);
        setCanceledOnTouchOutside(false);
    }
}
