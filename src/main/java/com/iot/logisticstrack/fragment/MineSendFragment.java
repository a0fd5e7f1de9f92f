/*
 * Loads the orders the signed-in user sent, keyed by the user's id, for the send tab of the order
 * screen. It follows the same flow as the receive list: OrderFragment calls loadDeviceOrderHandle
 * on refresh, and the request goes through the host BaseActivity's queue. A success code replaces
 * the adapter's data; any other code shows the server message as a toast. isFromOrderSender
 * returns true, so detail screens opened from this list know they come from the sender side.
 */
package com.iot.logisticstrack.fragment;

import android.support.v4.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.duowan.mobile.netroid.RequestQueue;
import com.hjq.toast.ToastUtils;
import com.iot.logisticstrack.activity.BaseActivity;
import com.iot.logisticstrack.enums.HttpResponse;
import com.iot.logisticstrack.http.CustomListener;
import com.iot.logisticstrack.http.HttpHelper;
import com.iot.logisticstrack.http.LogisticsConstant;
import com.iot.logisticstrack.obj.DeviceOrder;
import com.iot.logisticstrack.obj.ResponseResult;
import com.iot.logisticstrack.obj.UserInfoObj;
import com.iot.logisticstrack.util.AccountUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MineSendFragment extends OrderFragment {

    private String REQUESTS_USER_SEND_ORDER_LIST_TAG = "requestsUserSendOrderList";

    public static MineSendFragment newInstance() {
        MineSendFragment mineSendFragment = new MineSendFragment();
        return mineSendFragment;
    }

    @Override
    protected boolean isFromOrderSender() {
        return true;
    }

    @Override
    public void loadDeviceOrderHandle() {
        FragmentActivity activity = getActivity();
        RequestQueue requestQueue = null;

        if (activity instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) activity;
            requestQueue = baseActivity.getRequestQueue();
        }

        // Without a usable queue, no request is sent and the refresh UI closes at once, so the
        // spinner does not wait for the 8000 ms guard.
        if (requestQueue == null) {
            finishRefreshUIHandle();
            return;
        }

        Map<String, String> parameters = new HashMap<>();
        UserInfoObj userInfoObj = AccountUtil.getUserInfoObj(activity);

        // The sender is identified by user id, unlike the receive list, which uses a phone number.
        parameters.put("senderUid", userInfoObj.getId());

        CustomListener<String> customListener = new CustomListener<String>(activity, requestQueue, REQUESTS_USER_SEND_ORDER_LIST_TAG, false, "加载中...") {
            @Override
            public void onSuccess(String response) {
                if (activity.isFinishing()) {
                    return;
                }
                ResponseResult<List<DeviceOrder>> result = JSON.parseObject(response, new TypeReference<ResponseResult<List<DeviceOrder>>>() {
                });
                // Only a success code touches the list; the whole adapter content is replaced with
                // the returned orders.
                if (result.getCode() == HttpResponse.SUCCESS.getCode()) {

                    List<DeviceOrder> data = result.getData();
                    getDeviceOrderAdapter().replaceData(data);

                } else {
                    ToastUtils.show(result.getMsg());
                }
            }
            @Override
            public void onFinish() {
                super.onFinish();
                finishRefreshUIHandle();
            }
        };

        String url = LogisticsConstant.getUserSendOrderListUrl();
        HttpHelper.postRequest(requestQueue, url, parameters, customListener, REQUESTS_USER_SEND_ORDER_LIST_TAG);
    }
}
