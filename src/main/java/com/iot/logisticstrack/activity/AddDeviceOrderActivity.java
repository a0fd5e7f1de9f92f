/*
 * Builds a device order from three inputs: a user device passed in the launching intent, a sender
 * address and a receiver address. It then submits the order to the server. Tapping either address
 * area records which side is being filled in fromSelection and opens an address editor or the
 * address book. The chosen AddressBook later arrives through the default EventBus and is stored
 * and shown on that side. Saving checks all inputs and sends the order and its addresses as two
 * JSON form parameters. On a success code it rebroadcasts the returned DeviceOrder on the EventBus
 * and closes.
 */
package com.iot.logisticstrack.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.duowan.mobile.netroid.RequestQueue;
import com.hjq.toast.ToastUtils;
import com.iot.logisticstrack.R;
import com.iot.logisticstrack.constants.IntentExtra;
import com.iot.logisticstrack.enums.HttpResponse;
import com.iot.logisticstrack.http.CustomListener;
import com.iot.logisticstrack.http.HttpHelper;
import com.iot.logisticstrack.http.LogisticsConstant;
import com.iot.logisticstrack.obj.AddressBook;
import com.iot.logisticstrack.obj.DeviceOrder;
import com.iot.logisticstrack.obj.DeviceOrderAddress;
import com.iot.logisticstrack.obj.ResponseResult;
import com.iot.logisticstrack.obj.UserDevice;
import com.iot.logisticstrack.util.AccountUtil;
import com.iot.logisticstrack.util.StringUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 添加设备订单页面
 */
public class AddDeviceOrderActivity extends ToolBaseActivity implements View.OnClickListener {

    /**
     * Tag given to both the listener and the post request, so this save request can be identified
     * in the request queue.
     */
    private String REQUESTS_SAVE_DEVICE_ORDER_TAG = "requestsSaveDeviceOrder";

    /**
     * Set only from the "userDevice" intent extra; its device MAC is copied into the order.
     */
    private UserDevice userDevice;
    private FrameLayout fromRoot, toRoot;
    private EditText fromHint, toHint, goodsNameView, remarkView;
    private RelativeLayout fromInfoRoot, toInfoRoot;
    private TextView fromNameInfo, fromAddress, toNameInfo, toAddress;

    /**
     * Both stay null until an AddressBook event arrives, and saving refuses to proceed while
     * either is null.
     */
    private AddressBook fromAddressBook, toAddressBook;

    /**
     * Records which side the next incoming AddressBook event fills: true for the sender, false for
     * the receiver. It is written just before the editor or address book opens and read in
     * addressBookEventBus, so an event always lands on the side of the most recent jump.
     */
    private boolean fromSelection;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a device there is nothing to order, so the activity finishes at once. It skips
        // view setup and EventBus registration, which is why onDestroy checks registration before
        // unregistering.
        Serializable serializable = getIntent().getSerializableExtra(IntentExtra.EXTRA_KEY_USER_DEVICE);
        if (serializable == null) {
            finish();
        } else {
            userDevice = (UserDevice) serializable;
            fromRoot = findViewById(R.id.item_from_root);
            toRoot = findViewById(R.id.item_to_root);
            fromHint = findViewById(R.id.item_from_hint);
            toHint = findViewById(R.id.item_to_hint);
            fromInfoRoot = findViewById(R.id.item_from_info_root);
            toInfoRoot = findViewById(R.id.item_to_info_root);
            fromNameInfo = findViewById(R.id.item_from_name_and_phone);
            fromAddress = findViewById(R.id.item_from_address);
            toNameInfo = findViewById(R.id.item_to_name_and_phone);
            toAddress = findViewById(R.id.item_to_address);
            goodsNameView = findViewById(R.id.goods_name_edit);
            remarkView = findViewById(R.id.remark_edit);
            fromRoot.setOnClickListener(this);
            toRoot.setOnClickListener(this);
            fromHint.setOnClickListener(this);
            toHint.setOnClickListener(this);
            fromInfoRoot.setOnClickListener(this);
            toInfoRoot.setOnClickListener(this);
            findViewById(R.id.item_from_address_selection).setOnClickListener(this);
            findViewById(R.id.item_to_address_selection).setOnClickListener(this);
            findViewById(R.id.save_device_order).setOnClickListener(this);
            // Registered last, so address events only arrive after every view field the handler
            // touches has been assigned.
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public int getLayout() {
        return R.layout.activity_add_device_order;
    }

    @Override
    public String getToolBarTitleText() {
        return "添加设备订单";
    }

    @Override
    public void onClick(View v) {
        // Tapping the container, the hint or the filled info block all open the editor for the
        // same side. Only the two selection buttons open the address book list.
        switch (v.getId()) {
            // 出发地
            case R.id.item_from_root:
                jumpAddressBookEdit(true);
                break;
            case R.id.item_from_hint:
                jumpAddressBookEdit(true);
                break;
            case R.id.item_from_info_root:
                jumpAddressBookEdit(true);
                break;
            case R.id.item_from_address_selection:
                jumpAddressBookSelection(true);
                break;
            // 目的地
            case R.id.item_to_root:
                jumpAddressBookEdit(false);
                break;
            case R.id.item_to_hint:
                jumpAddressBookEdit(false);
                break;
            case R.id.item_to_info_root:
                jumpAddressBookEdit(false);
                break;
            case R.id.item_to_address_selection:
                jumpAddressBookSelection(false);
                break;
            case R.id.save_device_order:
                saveDeviceOrder();
                break;
        }
    }

    /**
     * 跳转到选择地址
     *
     * @param fromSelection 选择的是否为出发地址
     */
    private void jumpAddressBookSelection(boolean fromSelection) {
        this.fromSelection = fromSelection;
        Intent intent = new Intent(this, AddressBookActivity.class);
        // Makes AddressBookActivity act as a picker: tapping an item there posts that AddressBook
        // on the EventBus and closes, and addressBookEventBus here receives it.
        intent.putExtra(IntentExtra.EXTRA_KEY_ADDRESS_SELECTION, true);
        startActivity(intent);
    }

    /**
     * 跳转到编辑地址
     */
    private void jumpAddressBookEdit(boolean fromSelection) {
        this.fromSelection = fromSelection;
        Intent intent = new Intent(this, EditAddressBookActivity.class);
        // Passes the address already chosen for this side so it can be edited; when none is chosen
        // yet, no extra is added.
        if (fromSelection && fromAddressBook != null) {
            intent.putExtra(IntentExtra.EXTRA_KEY_ADDRESS_BOOK, fromAddressBook);
        } else if (!fromSelection && toAddressBook != null) {
            intent.putExtra(IntentExtra.EXTRA_KEY_ADDRESS_BOOK, toAddressBook);
        }
        startActivity(intent);
    }

    /**
     * 接收地址事件消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void addressBookEventBus(AddressBook addressBook) {
        // Events that arrive while the screen is finishing, and null payloads, are ignored so
        // views on a closing screen are not updated.
        if (!isFinishing() && addressBook != null) {
            if (fromSelection) {
                fromAddressBook = addressBook;

                // Swaps the empty hint field for the filled info block; nothing here switches
                // back.
                fromInfoRoot.setVisibility(View.VISIBLE);
                fromHint.setVisibility(View.GONE);

                String realname = fromAddressBook.getRealname();
                String phone = fromAddressBook.getPhone();
                // Shows name and phone as one label, e.g. realname "Ann" and phone "555" give
                // "Ann(555)".
                String realNameAndPhone = realname + "(" + phone + ")";
                fromNameInfo.setText(realNameAndPhone);

                String region = fromAddressBook.getRegion();
                String address = fromAddressBook.getAddress();
                String addressInfo = region + address;
                // Region and street are joined and every ASCII space removed, e.g. "A B" + "C 1"
                // shows as "ABC1". The stored AddressBook keeps its spaces.
                fromAddress.setText(addressInfo.replaceAll(" ", ""));
            } else {
                toAddressBook = addressBook;

                toInfoRoot.setVisibility(View.VISIBLE);
                toHint.setVisibility(View.GONE);

                String realname = toAddressBook.getRealname();
                String phone = toAddressBook.getPhone();
                String realNameAndPhone = realname + "(" + phone + ")";
                toNameInfo.setText(realNameAndPhone);

                String region = toAddressBook.getRegion();
                String address = toAddressBook.getAddress();
                String addressInfo = region + address;
                toAddress.setText(addressInfo.replaceAll(" ", ""));
            }
        }
    }

    /**
     * 保存设备订单
     */
    private void saveDeviceOrder() {
        // Checks run in a fixed order and stop at the first failure with a single toast: device,
        // sender, receiver, then goods name. The remark may be empty.
        if (userDevice == null) {
            ToastUtils.show("用户设备对象为空，无法操作");
            finish();
        } else if (fromAddressBook == null) {
            ToastUtils.show("出发地信息不能为空");
        } else if (toAddressBook == null) {
            ToastUtils.show("目的地信息不能为空");
        } else {
            String goodsName = goodsNameView.getText().toString().trim();
            // The goods name is trimmed first, so input made only of whitespace counts as empty.
            if (StringUtil.isEmpty(goodsName)) {
                ToastUtils.show("物品名称不能为空");
            } else {
                String remark = remarkView.getText().toString().trim();

                DeviceOrder orderInfo = new DeviceOrder();
                orderInfo.setDeviceMac(userDevice.getDeviceMac());
                orderInfo.setGoodsName(goodsName);
                orderInfo.setRemark(remark);
                // The sender is the logged-in user's id from AccountUtil, while the receiver is
                // identified only by the destination address's phone number.
                orderInfo.setSenderUid(AccountUtil.getUserInfoObj(this).getId());
                orderInfo.setReceiver(toAddressBook.getPhone());

                DeviceOrderAddress orderAddress = new DeviceOrderAddress();
                orderAddress.setFromName(fromAddressBook.getRealname());
                orderAddress.setFromPhone(fromAddressBook.getPhone());
                orderAddress.setFromRegion(fromAddressBook.getRegion());
                orderAddress.setFromAddress(fromAddressBook.getAddress());
                orderAddress.setToName(toAddressBook.getRealname());
                orderAddress.setToPhone(toAddressBook.getPhone());
                orderAddress.setToRegion(toAddressBook.getRegion());
                orderAddress.setToAddress(toAddressBook.getAddress());

                RequestQueue requestQueue = getRequestQueue();
                Map<String, String> parameters = new HashMap<>();
                // fastjson serializes both objects into the separate form fields "orderInfo" and
                // "orderAddress" rather than one JSON body.
                parameters.put("orderInfo", JSON.toJSONString(orderInfo));
                parameters.put("orderAddress", JSON.toJSONString(orderAddress));
                CustomListener<String> customListener = new CustomListener<String>(this, requestQueue, REQUESTS_SAVE_DEVICE_ORDER_TAG, true, "订单提交中...") {
                    @Override
                    public void onSuccess(String s) {
                        // The response may arrive after the user has left the screen; in that case
                        // it is dropped without parsing.
                        if (!AddDeviceOrderActivity.this.isFinishing()) {
                            ResponseResult<DeviceOrder> deviceOrderResponseResult = JSON.parseObject(s, new TypeReference<ResponseResult<DeviceOrder>>() {
                            });
                            // The server message is toasted for success and failure codes alike.
                            ToastUtils.show(deviceOrderResponseResult.getMsg());
                            if (deviceOrderResponseResult.getCode() == HttpResponse.SUCCESS.getCode()) {
                                // The returned DeviceOrder is broadcast on the default EventBus to
                                // any subscriber of that type, and then the screen closes. On any
                                // other code the form stays open for another try.
                                EventBus.getDefault().post(deviceOrderResponseResult.getData());
                                AddDeviceOrderActivity.this.finish();
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                };
                HttpHelper.postRequest(requestQueue, LogisticsConstant.getSaveDeviceOrderUrl(), parameters, customListener, REQUESTS_SAVE_DEVICE_ORDER_TAG);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Needed because onCreate registers only when a device was supplied, so unregistering is
        // attempted only after a real registration.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

}
