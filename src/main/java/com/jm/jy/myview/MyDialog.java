package com.jm.jy.myview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jm.jy.R;

/**
 * A dialog with a title, the caller's content view and
 * two buttons. Confirm runs the given listener (which dismisses the dialog itself when it is
 * done); cancel closes the dialog.
 */
public class MyDialog extends Dialog {

    public MyDialog(Context context, String title, View contentView, View.OnClickListener confirmListener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.item_mydialog);
        ((TextView) findViewById(R.id.tv_mydialog_title)).setText(title);
        ((FrameLayout) findViewById(R.id.fl_mydialog_content)).addView(contentView);
        findViewById(R.id.tv_mydialog_confirm).setOnClickListener(confirmListener);
        findViewById(R.id.tv_mydialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
