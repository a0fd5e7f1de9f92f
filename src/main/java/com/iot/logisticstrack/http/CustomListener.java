/*
 * Serves as the base Netroid listener for app requests. It can show a LoadingDialog, reports
 * errors as toasts, and cancels requests by tag. onPreExecute shows the dialog only when
 * showDialog is true, and onFinish dismisses it. If the user cancels the dialog, onCancel cancels
 * every request in the queue that carries requestTag. onSuccess does nothing here, so subclasses
 * override it to handle responses.
 */
package com.iot.logisticstrack.http;

import android.content.Context;
import android.content.DialogInterface;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NoConnectionError;
import com.duowan.mobile.netroid.RequestQueue;
import com.duowan.mobile.netroid.TimeoutError;
import com.hjq.toast.ToastUtils;
import com.iot.logisticstrack.dialog.LoadingDialog;
import com.iot.logisticstrack.util.StringUtil;

public class CustomListener<T> extends Listener<T> implements DialogInterface.OnCancelListener {

    private Context context;
    private boolean showDialog = false;
    private String message;
    private RequestQueue requestQueue;
    private String requestTag;
    protected LoadingDialog requestDialog;

    public CustomListener(Context context, RequestQueue requestQueue, String requestTag, boolean showDialog, String message) {
        this.context = context;
        this.requestQueue = requestQueue;
        this.requestTag = requestTag;
        this.showDialog = showDialog;
        this.message = message;
    }

    /**
     * Any failure while building or showing the dialog is printed and swallowed, so the request
     * itself still proceeds.
     */
    public void showRequestDialog() {
        if (showDialog) {
            try {
                initProgressDialog();
                if (requestDialog != null && !requestDialog.isShowing()) {
                    requestDialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the dialog lazily, once; with a null context it returns null, and an empty message is
     * replaced by the default processing text before the dialog is built.
     */
    public LoadingDialog initProgressDialog() {
        if (requestDialog == null && context != null) {
            if (StringUtil.isEmpty(message)) {
                message = "正在处理中...";
            }
            requestDialog = new LoadingDialog(context, message);
            requestDialog.setOnCancelListener(this);
        }
        return requestDialog;
    }

    @Override
    public void onPreExecute() {
        showRequestDialog();
    }

    @Override
    public void onSuccess(T response) {

    }

    /**
     * NoConnectionError and TimeoutError get fixed messages; for any other error the error's own
     * message is shown, or a generic retry message when that is null or empty.
     */
    @Override
    public void onError(NetroidError error) {
        if (error instanceof NoConnectionError) {
            ToastUtils.show("当前通信失败，请检查网络是否正常！");
        } else if (error instanceof TimeoutError) {
            ToastUtils.show("抱歉，网络连接超时哦！");
        } else {
            String message = error.getMessage();
            if (message == null || message.isEmpty()) {
                message = "抱歉，请求失败哎，重试下吧！";
            }
            ToastUtils.show(message);
        }
    }

    @Override
    public void onFinish() {
        try {
            if (requestDialog != null && showDialog) {
                requestDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (requestQueue != null) {
            // cancelAll uses the tag, so it cancels every queued request sharing requestTag, not
            // only the one this listener belongs to.
            requestQueue.cancelAll(requestTag);
        }
    }

}
