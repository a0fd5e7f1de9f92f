/*
 * Wraps ProgressDialog so callers supply only the message; the other settings are fixed in the
 * constructor.
 */
package com.iot.logisticstrack.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 请求加载对话框：不确定进度，可按返回键取消
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context, String message) {
        super(context);
        setMessage(message);
        setIndeterminate(true);
        setCancelable(true);
    }
}
