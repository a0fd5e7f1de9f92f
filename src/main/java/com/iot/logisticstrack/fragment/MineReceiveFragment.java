/*
 * Loads the orders the signed-in user is to receive, identifying the user by the phone number
 * among their login identities. OrderFragment calls loadDeviceOrderHandle on each refresh. This
 * class posts the request through the host activity's request queue and, on a success code,
 * replaces the adapter's list. When the listener finishes, control goes back to OrderFragment,
 * which swaps in the empty or content view and stops the refresh animation.
 */
package com.iot.logisticstrack.fragment;

import android.support.v4.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.duowan.mobile.netroid.RequestQueue;
import com.hjq.toast.ToastUtils;
import com.iot.logisticstrack.activity.BaseActivity;
import com.iot.logisticstrack.enums.HttpResponse;
import com.iot.logisticstrack.enums.IdentityType;
import com.iot.logisticstrack.http.CustomListener;
import com.iot.logisticstrack.http.HttpHelper;
import com.iot.logisticstrack.http.LogisticsConstant;
import com.iot.logisticstrack.obj.DeviceOrder;
import com.iot.logisticstrack.obj.ResponseResult;
import com.iot.logisticstrack.obj.UserAuthItem;
import com.iot.logisticstrack.obj.UserInfoObj;
import com.iot.logisticstrack.util.AccountUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MineReceiveFragment extends OrderFragment {

    private String REQUESTS_USER_RECEIVE_ORDER_LIST_TAG = "requestsUserReceiveOrderList";

    public static MineReceiveFragment newInstance() {
        MineReceiveFragment mineReceiveFragment = new MineReceiveFragment();
        return mineReceiveFragment;
    }

    @Override
    protected boolean isFromOrderSender() {
        return false;
    }

    @Override
    public void loadDeviceOrderHandle() {
        FragmentActivity activity = getActivity();
        RequestQueue requestQueue = null;

        // Only a BaseActivity host supplies a request queue; any other host, or a null queue, ends
        // the refresh right away without sending a request.
        if (activity instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity)activity;
            requestQueue = baseActivity.getRequestQueue();
        }

        if (requestQueue == null) {
            finishRefreshUIHandle();
            return;
        }

        Map<String, String> parameters = new HashMap<>();
        UserInfoObj userInfoObj = AccountUtil.getUserInfoObj(activity);

        List<UserAuthItem> userAuthItems = userInfoObj.getUserAuthItems();
        String phone = "";
        // The receiver is matched by phone: the loop keeps the identifier of the last phone-type
        // item, so with no phone identity the parameter keeps its initial value.
        for (UserAuthItem item : userAuthItems) {
            if (item.getIdentityType() == IdentityType.PHONE.getIdentityType()) {
                phone = item.getIdentifier();
            }
        }

        parameters.put("receiver", phone);

        CustomListener<String> customListener = new CustomListener<String>(activity, requestQueue, REQUESTS_USER_RECEIVE_ORDER_LIST_TAG, false, "加载中...") {
            @Override
            public void onSuccess(String response) {
                // A response that arrives after the host has started finishing is dropped before
                // parsing.
                if (activity.isFinishing()) {
                    return;
                }
                // The anonymous TypeReference keeps the nested generic type, so fastjson builds
                // DeviceOrder objects in the list instead of plain maps.
                ResponseResult<List<DeviceOrder>> result = JSON.parseObject(response, new TypeReference<ResponseResult<List<DeviceOrder>>>() {
                });
                if (result.getCode() == HttpResponse.SUCCESS.getCode()) {

                    List<DeviceOrder> data = result.getData();
                    getDeviceOrderAdapter().replaceData(data);

                } else {
                    // A non-success code leaves the current list untouched and only shows the
                    // server's message.
                    ToastUtils.show(result.getMsg());
                }
            }
            @Override
            public void onFinish() {
                // Ends OrderFragment's refresh UI, which picks the empty or content view from the
                // adapter's current data.
                super.onFinish();
                finishRefreshUIHandle();
            }
        };

        String url = LogisticsConstant.getUserReceiverOrderListUrl();
        HttpHelper.postRequest(requestQueue, url, parameters, customListener, REQUESTS_USER_RECEIVE_ORDER_LIST_TAG);
    }
}
