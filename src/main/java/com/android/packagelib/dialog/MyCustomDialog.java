/*
 * Static helpers that build, show and return AlertDialogs with fixed button labels: a
 * confirm/cancel choice, a notice with a single button and a tap-to-pick list. Each button or item
 * handler dismisses the dialog first and then calls the listener.
 */
package com.android.packagelib.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 常用对话框：确认/取消选择框（有无标题）、只有确定按钮的提示框、列表选择框.
 */
public class MyCustomDialog {

    /**
     * 确定、取消按钮的回调.
     */
    public interface DialogClickListener {
        void confirm();

        void cancel();
    }

    /**
     * 列表项的回调，参数为选中项的文字.
     */
    public interface DialogItemClickListener {
        void confirm(String result);
    }

    /**
     * 无标题的选择框.
     */
    public static AlertDialog showSelectDialog(Context context, String msg, DialogClickListener listener) {
        // A null title makes the full overload skip setTitle.
        return showSelectDialog(context, null, msg, listener);
    }

    /**
     * 带标题的选择框：确定调用 confirm，取消调用 cancel.
     */
    public static AlertDialog showSelectDialog(Context context, String title, String msg,
            final DialogClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Without a title the dialog shows only the message and the buttons.
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setMessage(msg);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                listener.confirm();
            }
        });
        // Only the two button handlers call the listener, so closing the dialog with Back calls
        // neither confirm nor cancel.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                listener.cancel();
            }
        });
        // show creates and displays the dialog and returns it, so callers can dismiss it later
        // themselves.
        return builder.show();
    }

    /**
     * 只有一个确定按钮的提示框：确定调用 confirm.
     */
    public static AlertDialog showRadioDialog(Context context, String msg, final DialogClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msg);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // This dialog never calls cancel on the listener.
                listener.confirm();
            }
        });
        return builder.show();
    }

    /**
     * 列表选择框：点中一项即关闭，并把该项文字交给 confirm.
     */
    public static AlertDialog showListDialog(Context context, String title, final String[] items,
            final DialogItemClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // which is the index of the tapped row, so the listener receives that row's text
                // from items.
                listener.confirm(items[which]);
            }
        });
        return builder.show();
    }
}
