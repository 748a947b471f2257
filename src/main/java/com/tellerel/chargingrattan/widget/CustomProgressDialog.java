/*
 * A title-less dialog from the `dialog_custom_progress` layout that shows a loading message, built
 * with cancel behaviour through a static factory.
 */
package com.tellerel.chargingrattan.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.widget.TextView;

import com.tellerel.chargingrattan.R;

/**
 * 加载进度对话框：转圈 + 提示文字
 */
public class CustomProgressDialog extends Dialog {

    private TextView tv_loading_msg;

    public CustomProgressDialog(Context context) {
        super(context);
        // `requestWindowFeature` must come before `setContentView`, or the dialog throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom_progress);
        tv_loading_msg = (TextView) findViewById(R.id.tv_loading_msg);
    }

    public static CustomProgressDialog createDialog(Context context, String message, boolean cancelable,
                                                    DialogInterface.OnCancelListener cancelListener) {
        CustomProgressDialog dialog = new CustomProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        // Outside touches never dismiss the dialog; when `cancelable` is true, only the back key
        // cancels it and then calls `cancelListener`.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(cancelListener);
        return dialog;
    }

    public void setMessage(String message) {
        tv_loading_msg.setText(message);
    }
}
