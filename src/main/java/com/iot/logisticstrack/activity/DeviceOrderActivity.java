/*
 * Lists the orders of one device and lets the user open an order's details or start adding an
 * order. Loading is driven by the pull-to-refresh layout: autoRefresh in onCreate, a pull by the
 * user, or a DeviceOrder event on EventBus each call onRefresh, which posts the list request with
 * the user id and device MAC. The reply replaces the adapter's data, and finishRefreshUIHandle
 * then picks the empty or content view from that data and stops the refresh animation. The
 * activity registers with EventBus at the end of onCreate and unregisters in onDestroy.
 */
package com.iot.logisticstrack.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.duowan.mobile.netroid.RequestQueue;
import com.hjq.toast.ToastUtils;
import com.iot.logisticstrack.R;
import com.iot.logisticstrack.adapter.DeviceOrderAdapter;
import com.iot.logisticstrack.constants.IntentExtra;
import com.iot.logisticstrack.dialog.StringListDialog;
import com.iot.logisticstrack.enums.HttpResponse;
import com.iot.logisticstrack.http.CustomListener;
import com.iot.logisticstrack.http.HttpHelper;
import com.iot.logisticstrack.http.LogisticsConstant;
import com.iot.logisticstrack.obj.DeviceOrder;
import com.iot.logisticstrack.obj.ResponseResult;
import com.iot.logisticstrack.obj.UserDevice;
import com.iot.logisticstrack.util.AccountUtil;
import com.scwang.smartrefresh.header.DeliveryHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import ezy.ui.layout.LoadingLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeviceOrderActivity extends ToolBaseActivity
        implements Toolbar.OnMenuItemClickListener,BaseQuickAdapter.OnItemClickListener, OnRefreshListener {
    /**
     * Menu titles are matched by string equality in the order dialog, so the label shown is also
     * the key that picks the action.
     */
    private static final String ORDER_DETAILS="订单详情";
    private static final String ORDER_LOCUS="订单轨迹";
    private String REQUESTS_DEVICE_ORDER_LIST_TAG = "requestsDeviceOrderList";

    private UserDevice userDevice;
    private LoadingLayout loadingLayout;
    private final Runnable refreshRunnable = () -> finishRefreshUIHandle();
    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private DeviceOrderAdapter deviceOrderAdapter;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Serializable serializable =getIntent().getSerializableExtra(IntentExtra.EXTRA_KEY_USER_DEVICE);
        if(serializable==null){
            finish();
            return;
        }
        userDevice = (UserDevice)serializable;
        // The title embeds the device alias, so a device named A shows as "设备【A】订单".
        resetTitle("设备【"+userDevice.getDeviceInfo().getDeviceAlias()+"】订单");

        toolbar.inflateMenu(R.menu.menu_device_order);
        toolbar.setOnMenuItemClickListener(this);

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new DeliveryHeader(this));
        refreshLayout.setOnRefreshListener(this);

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        deviceOrderAdapter = new DeviceOrderAdapter();
        recyclerView.setAdapter(deviceOrderAdapter);

        loadingLayout = findViewById(R.id.loading);

        // Starting the refresh here calls onRefresh, which starts the first load; no separate
        // initial request exists.
        refreshLayout.autoRefresh();
        deviceOrderAdapter.setOnItemClickListener(this);

        // Registration comes last and is skipped when the intent has no device, since onCreate
        // returns early; onDestroy checks for this before unregistering.
        EventBus.getDefault().register(this);
    }

    @Override
    public int getLayout() {
        return R.layout.activity_device_order;
    }

    @Override
    public String getToolBarTitleText() {
        return "设备订单";
    }

    /**
     * 刷新UI处理
     */
    private void finishRefreshUIHandle(){
        // Reads only the adapter's data, so it gives the same result whether the request finished
        // or the delayed fallback fired.
        if(deviceOrderAdapter.getData().isEmpty()){
            loadingLayout.showEmpty();
        }else{
            loadingLayout.showContent();
        }

        refreshLayout.finishRefresh();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // The full-screen loading view appears only for an empty list, so rows already shown stay
        // visible during a pull refresh.
        if(deviceOrderAdapter.getItemCount()==0){
            loadingLayout.showLoading();
        }
        // A fallback after 8000 ms ends the refresh and picks the empty or content view even if
        // the request has not reported completion. A new refresh drops the earlier fallback.
        loadingLayout.removeCallbacks(refreshRunnable);
        loadingLayout.postDelayed(refreshRunnable,8000);

        loadDeviceOrderHandle();
    }


    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_add_order:
                // Passes the same device along so the new order is made for it; the list reloads
                // when a DeviceOrder event arrives.
                Intent intent = new Intent(this, AddDeviceOrderActivity.class);
                intent.putExtra(IntentExtra.EXTRA_KEY_USER_DEVICE,userDevice);
                startActivity(intent);
                break;

            default:
                break;
        }

        // Returning false reports the click as not consumed, for both the add item and unknown
        // items.
        return false;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        DeviceOrder deviceOrder = deviceOrderAdapter.getItem(position);
        showOrderOperationDialog(deviceOrder);
    }

    /**
     * 设备订单操作
     */
    private void showOrderOperationDialog(DeviceOrder deviceOrder){
        List<String> list = new ArrayList<>();
        list.add(ORDER_DETAILS);
        list.add(ORDER_LOCUS);

        StringListDialog stringListDialog = new StringListDialog(this,"设备订单操作",list){
            @Override
            public void onItemClick(int position, String itemTitle) {
                if(itemTitle.equals(ORDER_DETAILS)){
                    Intent intent=new Intent(DeviceOrderActivity.this, DeviceOrderDetailActivity.class);
                    intent.putExtra(IntentExtra.EXTRA_KEY_DEVICE_ORDER,deviceOrder);
                    // The true flag opens the detail screen in its sender mode.
                    intent.putExtra(IntentExtra.EXTRA_KEY_FROM_ORDER_SENDER,true); //  发件人
                    startActivity(intent);
                }else if(itemTitle.equals(ORDER_LOCUS)){
                    Intent intent=new Intent(DeviceOrderActivity.this, OrderTrackActivity.class);
                    intent.putExtra(IntentExtra.EXTRA_KEY_DEVICE_ORDER,deviceOrder);
                    startActivity(intent);
                }
            }
        };

        stringListDialog.setCanceledOnTouchOutside(true);
        stringListDialog.show();
    }

    /**
     * 加载设备订单处理
     */
    private void loadDeviceOrderHandle(){
        RequestQueue requestQueue = getRequestQueue();

        Map<String,String> params = new HashMap<>();
        params.put("uid", AccountUtil.getUserInfoObj(this).getId());
        params.put("deviceMac",userDevice.getDeviceMac());

        CustomListener<String> customListener = new CustomListener<String>(this, requestQueue,REQUESTS_DEVICE_ORDER_LIST_TAG,false,"加载中...") {
            @Override
            public void onSuccess(String result) {
                // Skips replies that arrive while the activity is finishing, so the adapter is not
                // touched on a closing screen.
                if(isFinishing()){
                    return;
                }

                ResponseResult<List<DeviceOrder>> responseResult = JSON.parseObject(result, new TypeReference<ResponseResult<List<DeviceOrder>>>() {});

                if(responseResult.getCode()== HttpResponse.SUCCESS.getCode()){
                    List<DeviceOrder> list = responseResult.getData();
                    // A success replaces the whole list rather than appending, so each refresh
                    // shows exactly the server's current orders.
                    deviceOrderAdapter.replaceData(list);
                }else {
                    // On a failure code the old list stays and only the server message is shown.
                    ToastUtils.show(responseResult.getMsg());
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();

                // Ends the refresh once the listener reports completion; the delayed runnable from
                // onRefresh may later call the same method again.
                finishRefreshUIHandle();
            }
        };

        HttpHelper.postRequest(requestQueue, LogisticsConstant.getDeviceOrderListUrl(), params,customListener,REQUESTS_DEVICE_ORDER_LIST_TAG);
    }

    /**
     * Delivered on the main thread because it starts a refresh that changes views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deviceOrderEventBus(DeviceOrder deviceOrder){
        if(isFinishing()){
            return;
        }

        // A null event is ignored; any non-null DeviceOrder, whatever device it belongs to,
        // reloads this list.
        if(deviceOrder!=null){
            refreshLayout.autoRefresh();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

}
