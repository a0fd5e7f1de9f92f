/*
 * Shows one device order's details and lets the user act on it. The order arrives as a serialized
 * "deviceOrder" extra and is drawn at once; the screen then auto-refreshes, which posts to the
 * detail URL and redraws the order and both addresses from the reply. The operation button opens a
 * list dialog whose entries depend on the order status and the "fromOrderSender" flag.
 * Confirm-arrival and cancel each post a request keyed by the current deviceOrder's id; on success
 * they publish the returned order on the default EventBus and close the screen. All three requests
 * share the uid/deviceOrderId parameter shape.
 */
package com.iot.logisticstrack.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.duowan.mobile.netroid.RequestQueue;
import com.hjq.toast.ToastUtils;
import com.iot.logisticstrack.R;
import com.iot.logisticstrack.constants.IntentExtra;
import com.iot.logisticstrack.dialog.StringListDialog;
import com.iot.logisticstrack.enums.DeviceOrderStatus;
import com.iot.logisticstrack.enums.HttpResponse;
import com.iot.logisticstrack.http.CustomListener;
import com.iot.logisticstrack.http.HttpHelper;
import com.iot.logisticstrack.http.LogisticsConstant;
import com.iot.logisticstrack.obj.DeviceOrder;
import com.iot.logisticstrack.obj.DeviceOrderAddress;
import com.iot.logisticstrack.obj.DeviceOrderDetailObj;
import com.iot.logisticstrack.obj.ResponseResult;
import com.iot.logisticstrack.util.AccountUtil;
import com.iot.logisticstrack.util.DateUtils;
import com.iot.logisticstrack.util.StringUtil;
import com.scwang.smartrefresh.header.DeliveryHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as its own click, menu and pull-to-refresh listener, so one instance handles the button,
 * the toolbar menu and refresh events.
 */
public class DeviceOrderDetailActivity extends ToolBaseActivity implements View.OnClickListener,Toolbar.OnMenuItemClickListener,OnRefreshListener {
    /**
     * Each request gets its own tag, passed both to its CustomListener and to
     * HttpHelper.postRequest, so the three calls stay apart in the shared RequestQueue.
     */
    private String REQUESTS_DEVICE_ORDER_ADDRESS_TAG = "requestsDeviceOrderAddress";
    private String REQUESTS_CONFIRM_ARRIVAL_TAG = "requestsConfirmArrival";
    private String REQUESTS_CANCEL_DEVICE_ORDER_TAG = "requestsCancelDeviceOrder";
    /**
     * These labels are both shown in the dialog and matched by equals in onItemClick, so changing
     * one text changes both sides at once.
     */
    private static final String CONFIRM_ARRIVAL = "确认到货";
    private static final String ORDER_CANCEL = "订单取消";
    private static final String ORDER_SHARE = "订单分享";
    private TextView orderIdView;
    private TextView orderStatusView;
    private TextView deviceMacView;
    private TextView goodsNameView;
    private TextView orderRemarkView;
    private TextView orderTimeView;
    private TextView fromNameInfo;
    private TextView fromAddress;
    private TextView toNameInfo;
    private TextView toAddress;
    private DeviceOrder deviceOrder;
    private RefreshLayout refreshLayout;
    private final Runnable refreshRunnable = () -> refreshLayout.finishRefresh();
    private Button orderOperation;
    /**
     * Stays false unless the launching intent sets it; it only decides whether the cancel entry is
     * offered while the order is in progress.
     */
    private boolean fromOrderSender = false;

    /**
     * Without the "deviceOrder" extra the activity finishes before any view lookup, so every later
     * method may assume deviceOrder is non-null. The cast needs the extra to be a DeviceOrder; any
     * other Serializable would throw.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Serializable serializable = intent.getSerializableExtra(IntentExtra.EXTRA_KEY_DEVICE_ORDER);
        if(serializable == null){
            finish();
            return;
        }
        fromOrderSender = intent.getBooleanExtra(IntentExtra.EXTRA_KEY_FROM_ORDER_SENDER,false);
        deviceOrder = (DeviceOrder) serializable;
        toolbar.inflateMenu(R.menu.menu_device_order_detail);
        toolbar.setOnMenuItemClickListener(this);
        orderIdView = findViewById(R.id.order_id);
        orderStatusView = findViewById(R.id.order_status);
        deviceMacView = findViewById(R.id.device_mac);
        goodsNameView = findViewById(R.id.goods_name);
        orderRemarkView = findViewById(R.id.order_remark);
        orderTimeView = findViewById(R.id.order_time);
        fromNameInfo = findViewById(R.id.item_from_name_and_phone);
        fromAddress = findViewById(R.id.item_from_address);
        toNameInfo = findViewById(R.id.item_to_name_and_phone);
        toAddress = findViewById(R.id.item_to_address);
        refreshLayout = (RefreshLayout)findViewById(R.id.refreshLayout);
        orderOperation = findViewById(R.id.order_operation_bt);
        refreshLayout.setRefreshHeader(new DeliveryHeader(this));
        refreshLayout.setOnRefreshListener(this);
        orderOperation.setOnClickListener(this);
        // Draws the passed order first so the screen is filled before autoRefresh triggers
        // onRefresh and the network reload.
        initOrder(deviceOrder);
        refreshLayout.autoRefresh();
    }

    @Override
    public int getLayout() {
        return R.layout.activity_device_order_detail;
    }

    @Override
    public String getToolBarTitleText() {
        return "设备订单详情";
    }

    /**
     * Takes the detail reply apart; a null object is ignored and the screen keeps what it shows.
     */
    private void initDeviceOrderDetail(DeviceOrderDetailObj deviceOrderDetailObj){
        if(deviceOrderDetailObj != null){
            initOrder(deviceOrderDetailObj.getDeviceOrder());
            initAddress(deviceOrderDetailObj.getOrderAddress());
        }
    }

    /**
     * Also replaces the field, so later actions and refreshes use the id of the latest order
     * returned by the server. A null order changes nothing.
     */
    private void initOrder(DeviceOrder deviceOrder){
        if(deviceOrder != null){
            this.deviceOrder = deviceOrder;
            deviceMacView.setText("设备MAC："+deviceOrder.getDeviceMac());
            orderIdView.setText("订单编号：" + deviceOrder.getId());
            // Only the ORDER, COMPLETE and CANCEL codes set the status text; any other code keeps
            // the text from the previous draw.
            int status = deviceOrder.getStatus();
            if(status == DeviceOrderStatus.ORDER.getStatus()){
                orderStatusView.setText("订单状态：进行中");
            }else if(status == DeviceOrderStatus.COMPLETE.getStatus()){
                orderStatusView.setText("订单状态：已完成");
            }else if(status == DeviceOrderStatus.CANCEL.getStatus()){
                orderStatusView.setText("订单状态：已取消");
            }
            goodsNameView.setText("物品名称：" + deviceOrder.getGoodsName());
            String remark = deviceOrder.getRemark();
            // An empty remark, as judged by StringUtil.isEmpty, shows the fixed placeholder suffix
            // instead of a blank after the label.
            if(!StringUtil.isEmpty(remark)){
                orderRemarkView.setText("订单备注：" + remark);
            }else{
                orderRemarkView.setText("订单备注：暂无备注");
            }
            String date2String = DateUtils.date2String(deviceOrder.getCreateDate());
            orderTimeView.setText("订单时间：" + date2String);
        }
    }

    /**
     * A null address leaves both address blocks as they were.
     */
    private void initAddress(DeviceOrderAddress orderAddress){
        if(orderAddress != null){
            String fromName = orderAddress.getFromName();
            String fromPhone = orderAddress.getFromPhone();
            // Plain string concatenation writes "null" for a missing part, e.g. name "Li" with a
            // null phone gives "Li(null)".
            String fromTitle = fromName + "(" + fromPhone + ")";
            fromNameInfo.setText(fromTitle);
            String fromRegion = orderAddress.getFromRegion();
            String fromAddress = orderAddress.getFromAddress();
            final String fromContent = fromRegion + fromAddress;
            // Region and address are joined and then every space is stripped, so "Guangdong
            // Shenzhen" plus " Road 1" shows as "GuangdongShenzhenRoad1".
            this.fromAddress.setText(fromContent.replaceAll(" ",""));
            String toName = orderAddress.getToName();
            String toPhone = orderAddress.getToPhone();
            String toTitle = toName + "(" + toPhone + ")";
            toNameInfo.setText(toTitle);
            String toRegion = orderAddress.getToRegion();
            String toAddress = orderAddress.getToAddress();
            final String toContent = toRegion + toAddress;
            this.toAddress.setText(toContent.replaceAll(" ",""));
        }
    }

    /**
     * In-progress orders offer confirm-arrival, then cancel only when fromOrderSender is true,
     * then share; any other status offers only share. For example, a receiver viewing an
     * in-progress order sees two entries.
     */
    private void showOrderOperationDialog(){
        List<String> data = new ArrayList<>();
        if(deviceOrder.getStatus() == DeviceOrderStatus.ORDER.getStatus()){
            if(fromOrderSender){
                data.add(CONFIRM_ARRIVAL);
                data.add(ORDER_CANCEL);
            }else{
                data.add(CONFIRM_ARRIVAL);
            }
            data.add(ORDER_SHARE);
        }else{
            data.add(ORDER_SHARE);
        }
        StringListDialog stringListDialog = new StringListDialog(this,"订单操作",data) {
            @Override
            public void onItemClick(int position, String data) {
                // The choice is matched by its text, not by position, so the list order above can
                // change without breaking the handling.
                if(data.equals(CONFIRM_ARRIVAL)){
                    orderConfirmArrivalHandle();
                }else if(data.equals(ORDER_CANCEL)){
                    orderCancelHandle();
                }else if(data.equals(ORDER_SHARE)){
                    weiXinOrderShare();
                }
            }
        };
        stringListDialog.setCanceledOnTouchOutside(true);
        stringListDialog.show();
    }

    private void orderConfirmArrivalHandle(){
        confirmOrderArrivalHandle();
    }

    private void orderCancelHandle(){
        cancelOrderHandle();
    }

    private void weiXinOrderShare(){
        ToastUtils.show("功能暂未实现，敬请期待");
    }

    /**
     * Only the share item is handled; returning false reports the event as not consumed.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()){
            case R.id.menu_order_share:
                //TODO 分享事件需要处理
                weiXinOrderShare();
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * The delayed task stops the refresh spinner after 8000 ms whatever the request does; onFinish
     * normally stops it sooner. A new refresh drops the earlier task.
     */
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        toolbar.removeCallbacks(refreshRunnable);
        toolbar.postDelayed(refreshRunnable,8000);
        loadOrderDetailHandle();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.order_operation_bt:
                showOrderOperationDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Reads the user id from AccountUtil and the current order id; a refresh after an earlier
     * reply uses that reply's order id.
     */
    private void loadOrderDetailHandle(){
        RequestQueue requestQueue = getRequestQueue();
        Map<String,String> parameters = new HashMap<>();
        parameters.put("uid", AccountUtil.getUserInfoObj(this).getId());
        parameters.put("deviceOrderId",deviceOrder.getId());
        CustomListener<String> customListener = new CustomListener<String>(this,requestQueue,REQUESTS_DEVICE_ORDER_ADDRESS_TAG,false,"加载中...") {
            @Override
            public void onSuccess(String response) {
                // A reply that arrives after the activity began finishing is dropped, so no views
                // of a closing screen are updated.
                if(!isFinishing()){
                    // The reply is parsed with a TypeReference so the generic data field comes
                    // back as a DeviceOrderDetailObj; any code other than SUCCESS shows the server
                    // message instead of redrawing.
                    ResponseResult<DeviceOrderDetailObj> result = JSON.parseObject(response, new TypeReference<ResponseResult<DeviceOrderDetailObj>>() { });
                    if(result.getCode() == HttpResponse.SUCCESS.getCode()){
                        DeviceOrderDetailObj data = result.getData();
                        initDeviceOrderDetail(data);
                    }else{
                        ToastUtils.show( result.getMsg());
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                refreshLayout.finishRefresh();
            }
        };
        HttpHelper.postRequest(requestQueue, LogisticsConstant.getDeviceOrderDetailUrl(), parameters,customListener,REQUESTS_DEVICE_ORDER_ADDRESS_TAG);
    }

    /**
     * Unlike the detail load, the message is shown for every reply, success or not.
     */
    private void confirmOrderArrivalHandle(){
        RequestQueue requestQueue = getRequestQueue();
        Map<String,String> parameters = new HashMap<>();
        parameters.put("uid", AccountUtil.getUserInfoObj(this).getId());
        parameters.put("deviceOrderId",deviceOrder.getId());
        CustomListener<String> customListener = new CustomListener<String>(this,requestQueue,REQUESTS_CONFIRM_ARRIVAL_TAG,true,"处理中...") {
            @Override
            public void onSuccess(String response) {
                if(!isFinishing()){
                    ResponseResult<DeviceOrder> result = JSON.parseObject(response, new TypeReference<ResponseResult<DeviceOrder>>() { });
                    ToastUtils.show(result.getMsg());
                    if(result.getCode() == HttpResponse.SUCCESS.getCode()){
                        // The updated order goes to all EventBus subscribers before the screen
                        // closes, so other screens can update from it.
                        EventBus.getDefault().post(result.getData());
                        finish();
                    }
                }
            }
            @Override
            public void onFinish() {
                super.onFinish();
                refreshLayout.finishRefresh();
            }
        };
        HttpHelper.postRequest(requestQueue, LogisticsConstant.getConfirmArrivalOrderUrl(), parameters,customListener,REQUESTS_CONFIRM_ARRIVAL_TAG);
    }

    /**
     * Same flow as confirm-arrival but against the cancel URL with its own tag; on success it too
     * posts the returned order and closes the screen.
     */
    private void cancelOrderHandle(){
        RequestQueue requestQueue = getRequestQueue();
        Map<String,String> parameters = new HashMap<>();
        parameters.put("uid", AccountUtil.getUserInfoObj(this).getId());
        parameters.put("deviceOrderId",deviceOrder.getId());
        CustomListener<String> customListener = new CustomListener<String>(this,requestQueue,REQUESTS_CANCEL_DEVICE_ORDER_TAG,true,"处理中...") {
            @Override
            public void onSuccess(String response) {
                if(!isFinishing()){
                    ResponseResult<DeviceOrder> result = JSON.parseObject(response, new TypeReference<ResponseResult<DeviceOrder>>() { });
                    ToastUtils.show(result.getMsg());
                    if(result.getCode() == HttpResponse.SUCCESS.getCode()){
                        EventBus.getDefault().post(result.getData());
                        finish();
                    }
                }
            }
            @Override
            public void onFinish() {
                super.onFinish();
                refreshLayout.finishRefresh();
            }
        };
        HttpHelper.postRequest(requestQueue, LogisticsConstant.getCancelDeviceOrderUrl(), parameters,customListener,REQUESTS_CANCEL_DEVICE_ORDER_TAG);
    }

}
