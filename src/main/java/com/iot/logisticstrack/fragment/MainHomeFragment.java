/*
 * Shows the signed-in user's devices in a pull-to-refresh list. A refresh sends a POST request
 * carrying the user id, and a successful result replaces the adapter's whole list. The request's
 * finish callback and an 8-second timeout both end the refresh through finishRefreshUIHandle.
 * Tapping a device opens a dialog of five operations, and each one starts an activity with that
 * device passed as an extra. Any non-null DeviceInfo posted on EventBus starts a new refresh.
 */
package com.iot.logisticstrack.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.duowan.mobile.netroid.RequestQueue;
import com.hjq.toast.ToastUtils;
import com.iot.logisticstrack.R;
import com.iot.logisticstrack.activity.BaseActivity;
import com.iot.logisticstrack.activity.DeviceAuthorizeManageActivity;
import com.iot.logisticstrack.activity.DeviceInfoActivity;
import com.iot.logisticstrack.activity.DeviceOrderActivity;
import com.iot.logisticstrack.activity.LocationActivity;
import com.iot.logisticstrack.activity.TrackMapActivity;
import com.iot.logisticstrack.adapter.MainHomeDeviceAdapter;
import com.iot.logisticstrack.constants.IntentExtra;
import com.iot.logisticstrack.dialog.StringListDialog;
import com.iot.logisticstrack.enums.HttpResponse;
import com.iot.logisticstrack.http.CustomListener;
import com.iot.logisticstrack.http.HttpHelper;
import com.iot.logisticstrack.http.LogisticsConstant;
import com.iot.logisticstrack.obj.DeviceInfo;
import com.iot.logisticstrack.obj.ResponseResult;
import com.iot.logisticstrack.obj.UserDevice;
import com.iot.logisticstrack.obj.UserInfoObj;
import com.iot.logisticstrack.util.AccountUtil;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import ezy.ui.layout.LoadingLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主页
 */
public class MainHomeFragment extends Fragment implements BaseQuickAdapter.OnItemClickListener, OnRefreshListener {

    private RefreshLayout refreshLayout;

    private RecyclerView recyclerView;

    private LoadingLayout loadingLayout;
    /**
     * Kept in a field so that the same instance can be removed with removeCallbacks before it is
     * posted again.
     */
    private final Runnable refreshRunnable = () -> finishRefreshUIHandle();

    private MainHomeDeviceAdapter homeDeviceAdapter;

    /**
     * The same tag is passed to the listener and to postRequest, which ties the request to its
     * listener.
     */
    private String REQUESTS_USER_DEVICES_TAG = "requestsUserDevices";

    /**
     * 设备信息
     */
    private static final String DEVICE_INFO = "设备信息";

    /**
     * 设备订单
     */
    private static final String DEVICE_ORDER = "设备订单";

    /**
     * 授权管理
     */
    private static final String DEVICE_AUTHORIZE_MANAGE = "授权管理";

    /**
     * 设备跟踪
     */
    private static final String DEVICE_TRACKING = "设备跟踪";

    /**
     * 周边信息
     */
    private static final String DEVICE_PERIPHERY_INFO = "周边信息";


    /**
     * Builds the fragment without an arguments bundle; all state comes from the host activity.
     */
    public static MainHomeFragment newInstance() {
        MainHomeFragment homeFragment = new MainHomeFragment();
        return homeFragment;
    }

    public MainHomeFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main_home, container, false);

        TextView titleTv = rootView.findViewById(R.id.page_title_tv);
        titleTv.setText("设备");

        refreshLayout = (RefreshLayout) rootView.findViewById(R.id.refreshLayout);
        Context context = getContext();
        refreshLayout.setRefreshHeader(new ClassicsHeader(context)
                .setSpinnerStyle(SpinnerStyle.FixedBehind)
                .setPrimaryColorId(R.color.colorPrimary)
                .setAccentColorId(android.R.color.white));
        // Must be set before autoRefresh below so that the first load goes through onRefresh.
        refreshLayout.setOnRefreshListener(this);

        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        homeDeviceAdapter = new MainHomeDeviceAdapter();

        recyclerView.setAdapter(homeDeviceAdapter);

        loadingLayout = rootView.findViewById(R.id.loading);

        // Through the listener this runs onRefresh, which arms the timeout and calls
        // loadDeviceHandle.
        refreshLayout.autoRefresh(); // 加载数据

        homeDeviceAdapter.setOnItemClickListener(this);

        // Registered on the first view and unregistered in onDestroy; deviceInfoEventBus needs
        // refreshLayout, which is assigned above.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        return rootView;

    }


    /**
     * 加载用户设备信息
     *
     * @see 1.根据用户信息，通过userId从后台获取该用户所拥有的设备
     */
    private void loadDeviceHandle() {
        // The request queue and the account both come from a BaseActivity. Without one, the
        // refresh is ended at once so the spinner does not stay up until the timeout.
        if (!(getActivity() instanceof BaseActivity)) {
            finishRefreshUIHandle();
            return;
        }

        BaseActivity baseActivity = (BaseActivity) getActivity();
        UserInfoObj userInfoObj = AccountUtil.getUserInfoObj(baseActivity);
        // With no stored user there is no id to send, so the refresh ends and the current list is
        // kept.
        if (userInfoObj == null) {
            finishRefreshUIHandle();
            return;
        }

        RequestQueue requestQueue = baseActivity.getRequestQueue();
        Map<String, String> parameters = new HashMap<>();
        // The server picks the devices by the "uid" parameter, which is filled from the stored
        // user's id.
        parameters.put("uid", userInfoObj.getId());
        CustomListener<String> customListener = new CustomListener<String>(baseActivity, requestQueue, REQUESTS_USER_DEVICES_TAG, false, "加载中...") {
            @Override
            public void onSuccess(String response) {
                // The response can arrive after the fragment has left its activity or the activity
                // is finishing, so parsing and UI updates are skipped then.
                if (MainHomeFragment.this.getActivity() != null && !MainHomeFragment.this.getActivity().isFinishing()) {
                    ResponseResult<List<UserDevice>> result = JSON.parseObject(response, new TypeReference<ResponseResult<List<UserDevice>>>() {
                    });
                    // Only a code equal to SUCCESS (200) updates the list. Any other code shows
                    // the server's message as a toast and leaves the old list in place.
                    if (result.getCode() == HttpResponse.SUCCESS.getCode()) {
                        List<UserDevice> devices = result.getData();
                        // replaceData swaps in the whole list. For example, if the server returns
                        // three devices, the list shows three rows and finishRefreshUIHandle then
                        // picks the content state.
                        homeDeviceAdapter.replaceData(devices);
                    } else {
                        ToastUtils.show(result.getMsg());
                    }
                }
            }

            @Override
            public void onFinish() {
                // The super call keeps the base listener's own finish handling, and the refresh UI
                // is settled after it.
                super.onFinish();
                finishRefreshUIHandle();
            }
        };

        // Sends the POST to the user-devices URL; the result comes back through the listener
        // above.
        HttpHelper.postRequest(requestQueue, LogisticsConstant.getUserDevicesUrl(), parameters, customListener, REQUESTS_USER_DEVICES_TAG);

    }


    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // The full-screen loading state appears only when there is nothing to show yet. With
        // existing rows, only the header spinner shows.
        if (homeDeviceAdapter.getItemCount() == 0) {
            loadingLayout.showLoading();
        }
        // This is a safety timeout: after 8 seconds the refresh ends even if no response has come.
        // If the request finishes first, finishRefreshUIHandle simply runs twice. A new refresh
        // drops the earlier timeout.
        loadingLayout.removeCallbacks(refreshRunnable);
        loadingLayout.postDelayed(refreshRunnable, 8 * 1000);
        loadDeviceHandle();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // 点击item，弹出选择设备操作项dialog框
        final UserDevice userDevice = homeDeviceAdapter.getItem(position);
        showDeviceOperationDialog(userDevice);
    }

    /**
     * 显示设备操作的dialog框
     */
    private void showDeviceOperationDialog(final UserDevice userDevice) {
        // The order in which labels are added is the order the dialog shows them.
        List<String> data = new ArrayList<>();
        data.add(DEVICE_INFO);
        data.add(DEVICE_ORDER);
        data.add(DEVICE_AUTHORIZE_MANAGE);
        data.add(DEVICE_TRACKING);
        data.add(DEVICE_PERIPHERY_INFO);
        StringListDialog stringListDialog = new StringListDialog(getActivity(), "设备操作", data) {
            @Override
            public void onItemClick(int position, String item) {
                // The choice is matched by label text, not by position, so reordering the list
                // above does not change which activity opens.
                if (DEVICE_INFO.equals(item)) {
                    // 设备信息
                    Intent intent = new Intent(MainHomeFragment.this.getActivity(), DeviceInfoActivity.class);
                    intent.putExtra(IntentExtra.EXTRA_KEY_USER_DEVICE, userDevice);
                    MainHomeFragment.this.startActivity(intent);
                } else if (DEVICE_ORDER.equals(item)) {
                    // 设备订单
                    Intent intent = new Intent(MainHomeFragment.this.getActivity(), DeviceOrderActivity.class);
                    intent.putExtra(IntentExtra.EXTRA_KEY_USER_DEVICE, userDevice);
                    MainHomeFragment.this.startActivity(intent);
                } else if (DEVICE_AUTHORIZE_MANAGE.equals(item)) {
                    // 授权管理
                    Intent intent = new Intent(MainHomeFragment.this.getActivity(), DeviceAuthorizeManageActivity.class);
                    intent.putExtra(IntentExtra.EXTRA_KEY_USER_DEVICE, userDevice);
                    MainHomeFragment.this.startActivity(intent);
                } else if (DEVICE_TRACKING.equals(item)) {
                    // 设备跟踪
                    Intent intent = new Intent(MainHomeFragment.this.getActivity(), TrackMapActivity.class);
                    intent.putExtra(IntentExtra.EXTRA_KEY_USER_DEVICE, userDevice);
                    MainHomeFragment.this.startActivity(intent);
                }  else if (DEVICE_PERIPHERY_INFO.equals(item)) {
                    // 周边信息
                    Intent intent = new Intent(MainHomeFragment.this.getActivity(), LocationActivity.class);
                    intent.putExtra(IntentExtra.EXTRA_KEY_USER_DEVICE, userDevice);
                    MainHomeFragment.this.startActivity(intent);
                }
            }
        };
        // Tapping outside the dialog closes it without starting anything.
        stringListDialog.setCanceledOnTouchOutside(true);
        stringListDialog.show();
    }

    /**
     * Runs on request finish, on the timeout, and on early exits from loadDeviceHandle. It picks
     * the empty or content state from the adapter's data and then stops the header.
     */
    private void finishRefreshUIHandle() {
        if (homeDeviceAdapter.getData().isEmpty()) {
            loadingLayout.showEmpty();
        } else {
            loadingLayout.showContent();
        }
        refreshLayout.finishRefresh();
    }

    /**
     * Delivered on the main thread because it touches the refresh layout. Only the event's
     * presence is checked, and its fields are not read; any non-null DeviceInfo reloads the whole
     * list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deviceInfoEventBus(DeviceInfo deviceInfo) {
        if (deviceInfo != null) {
            refreshLayout.autoRefresh();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreateView, guarded by the same isRegistered check.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
