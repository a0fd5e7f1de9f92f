/*
 * Shows one tracking device's MAC, status and sensor readings, and lets the user rename it through
 * the server. onCreate takes the UserDevice from the launching intent, binds every value view,
 * then fills them through initData and initDeviceInfo. Tapping the alias row opens a rename
 * dialog; a confirmed name is posted with the user id and MAC, and the DeviceInfo the server
 * returns refills the screen and is broadcast on EventBus. The userDevice field is the shared
 * state that the dialog reads and the server reply updates.
 */
package com.iot.logisticstrack.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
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
import com.iot.logisticstrack.obj.DeviceInfo;
import com.iot.logisticstrack.obj.ResponseResult;
import com.iot.logisticstrack.obj.UserDevice;
import com.iot.logisticstrack.util.AccountUtil;
import com.iot.logisticstrack.util.KeyBoardUtil;
import com.iot.logisticstrack.util.StringUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class DeviceInfoActivity extends ToolBaseActivity implements View.OnClickListener {
    /**
     * Passed both to the listener and to the request queue, so both refer to the rename request by
     * the same tag.
     */
    private String REQUESTS_DEVICE_RENAME_TAG = "requestsDeviceRename";

    /**
     * Holds the device from the intent; initDeviceInfo replaces its DeviceInfo after a successful
     * rename, so a reopened dialog shows the new alias.
     */
    private UserDevice userDevice;
    private TextView deviceMacValue;

    private TextView deviceAliasValue;
    private TextView deviceOnlineValue;
    private TextView deviceRSSIValue;
    private TextView deviceElectricityValue;
    private TextView deviceSplitAlarmValue;
    private TextView deviceTempValue;
    private TextView tempThresholdValue;
    private TextView probeTempValue;
    private TextView probeTempThresholdValue;
    private TextView relativeHumidityValue;
    private TextView humidityThresholdValue;
    private TextView voltageValue;
    private TextView voltageThresholdValue;
    private TextView illuminanceValue;
    private TextView illuminanceThresholdValue;
    private TextView accelerationValue;
    private TextView accelerationThresholdValue;
    private TextView activeIntervalValue;
    private TextView standardIntervalValue;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The device arrives as a Serializable extra; without it there is nothing to show, so the
        // activity closes before touching any view.
        Serializable serializable =getIntent().getSerializableExtra(IntentExtra.EXTRA_KEY_USER_DEVICE);
        if(serializable==null){
            finish();
            return;
        }
        userDevice = (UserDevice)serializable;

        deviceMacValue = findViewById(R.id.device_mac_value);

        deviceAliasValue = findViewById(R.id.device_alias_value);
        deviceOnlineValue = findViewById(R.id.device_online_value);
        deviceRSSIValue = findViewById(R.id.device_rssi_value);
        deviceElectricityValue = findViewById(R.id.device_electricity_value);
        deviceSplitAlarmValue = findViewById(R.id.device_split_alarm_value);
        deviceTempValue = findViewById(R.id.device_temp_value);
        tempThresholdValue = findViewById(R.id.temp_threshold_value);
        probeTempValue = findViewById(R.id.probe_temp_value);
        probeTempThresholdValue = findViewById(R.id.probe_temp_threshold_value);
        relativeHumidityValue = findViewById(R.id.relative_humidity_value);
        humidityThresholdValue = findViewById(R.id.humidity_threshold_value);
        voltageValue = findViewById(R.id.voltage_value);
        voltageThresholdValue= findViewById(R.id.voltage_threshold_value);
        illuminanceValue = findViewById(R.id.illuminance_value);
        illuminanceThresholdValue= findViewById(R.id.illuminance_threshold_value);
        accelerationValue= findViewById(R.id.acceleration_value);
        accelerationThresholdValue= findViewById(R.id.acceleration_threshold_value);
        activeIntervalValue= findViewById(R.id.active_interval_value);
        standardIntervalValue= findViewById(R.id.standard_interval_value);

        // Every row gets a click listener, but onClick acts only on the alias row; the other rows
        // fall through to the default branch.
        findViewById(R.id.device_alias_root).setOnClickListener(this);
        findViewById(R.id.device_online_root).setOnClickListener(this);
        findViewById(R.id.device_rssi_root).setOnClickListener(this);
        findViewById(R.id.device_electricity_root).setOnClickListener(this);
        findViewById(R.id.device_split_alarm_root).setOnClickListener(this);
        findViewById(R.id.device_temp_root).setOnClickListener(this);
        findViewById(R.id.temp_threshold_root).setOnClickListener(this);
        findViewById(R.id.probe_temp_root).setOnClickListener(this);
        findViewById(R.id.probe_temp_threshold_root).setOnClickListener(this);
        findViewById(R.id.relative_humidity_root).setOnClickListener(this);
        findViewById(R.id.humidity_threshold_root).setOnClickListener(this);
        findViewById(R.id.voltage_root).setOnClickListener(this);
        findViewById(R.id.voltage_threshold_root).setOnClickListener(this);
        findViewById(R.id.illuminance_root).setOnClickListener(this);
        findViewById(R.id.illuminance_threshold_root).setOnClickListener(this);
        findViewById(R.id.acceleration_root).setOnClickListener(this);
        findViewById(R.id.acceleration_threshold_root).setOnClickListener(this);
        findViewById(R.id.active_interval_root).setOnClickListener(this);
        findViewById(R.id.standard_interval_root).setOnClickListener(this);

        // Runs after all views are bound, because initDeviceInfo writes to every one of them.
        initData(userDevice);
    }

    /**
     * 初始化数据
     */
    private void initData(UserDevice userDevice){
        // The MAC is shown whenever a device exists, even if it has no DeviceInfo, in which case
        // the remaining rows keep their layout defaults.
        if(userDevice!=null){
            deviceMacValue.setText(userDevice.getDeviceMac());

            DeviceInfo deviceInfo = userDevice.getDeviceInfo();
            initDeviceInfo(deviceInfo);
        }
    }

    /**
     * 初始化设备信息
     */
    private void initDeviceInfo(DeviceInfo deviceInfo){
        if(deviceInfo!=null){
            // Stores the incoming info on the device so that later reads through userDevice, such
            // as the rename dialog's prefill, see the latest server values.
            userDevice.setDeviceInfo(deviceInfo);

            // Text fields such as the alias and the thresholds are null-checked and shown as empty
            // text; numeric readings are joined with a unit suffix, so an rssi of -70 shows as
            // "-70dbm".
            deviceAliasValue.setText(deviceInfo.getDeviceAlias()!=null?deviceInfo.getDeviceAlias():"");
            deviceOnlineValue.setText(deviceInfo.isOnline()?"在线":"离线");
            deviceRSSIValue.setText(deviceInfo.getRssi() + "dbm");
            deviceElectricityValue.setText(deviceInfo.getElectricity() + "%");
            // Only a split alarm value of exactly 1 shows the abnormal label; 0 or any other value
            // shows normal.
            deviceSplitAlarmValue.setText(deviceInfo.getSplitAlarm() ==1?"异常":"正常");
            deviceTempValue.setText(deviceInfo.getDeviceTemp() + "℃");
            tempThresholdValue.setText(deviceInfo.getTempThreshold()!=null?deviceInfo.getTempThreshold():"");
            probeTempValue.setText(deviceInfo.getProbeTemp() + "℃");
            probeTempThresholdValue.setText(deviceInfo.getProbeTempThreshold()!=null?deviceInfo.getProbeTempThreshold():"");
            relativeHumidityValue.setText(deviceInfo.getRelativeHumidity() + "%");
            humidityThresholdValue.setText(deviceInfo.getHumidityThreshold()!=null?deviceInfo.getHumidityThreshold():"");
            voltageValue.setText(deviceInfo.getVoltage() + "V");
            voltageThresholdValue.setText(deviceInfo.getVoltageThreshold()!=null?deviceInfo.getVoltageThreshold():"");
            illuminanceValue.setText(deviceInfo.getIlluminance() + "lux");
            illuminanceThresholdValue.setText(deviceInfo.getIlluminanceThreshold()!=null?deviceInfo.getIlluminanceThreshold():"");
            accelerationValue.setText(deviceInfo.getAcceleration() + "g");
            accelerationThresholdValue.setText(deviceInfo.getAccelerationThreshold()!=null?deviceInfo.getAccelerationThreshold():"");
            // Both interval values get the minutes suffix, so an active interval of 5 shows as
            // "5分".
            activeIntervalValue.setText(deviceInfo.getActiveInterval() + "分");
            standardIntervalValue.setText(deviceInfo.getStandardInterval() + "分");
        }
    }

    @Override
    public int getLayout() {
        return R.layout.activity_device_info;
    }

    @Override
    public String getToolBarTitleText() {
        return "设备信息";
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view id of the tapped row; only the alias row opens a dialog.
        switch (v.getId()) {
            case R.id.device_alias_root:
                showDeviceRenameDialog(userDevice);
                break;

            default:
                break;
        }
    }

    /**
     * 设备重命名
     */
    private void showDeviceRenameDialog(UserDevice userDevice){
        // Inflated with a null parent because the view is handed to the AlertDialog, which does
        // the attaching.
        View alertView = getLayoutInflater().inflate(R.layout.item_edit_underline, null);
        EditText deviceAliasText = alertView.findViewById(R.id.common_edit);

        AlertDialog.Builder renameDialog = new AlertDialog.Builder(this);
        renameDialog.setTitle("设备重命名");
        renameDialog.setView(alertView);
        // The listener is registered before the EditText is filled below; it runs only on confirm,
        // and by then the text holds whatever the user typed.
        renameDialog.setPositiveButton("更改", (dialog, which) -> {
            KeyBoardUtil.closeKeyBoard(DeviceInfoActivity.this, deviceAliasText);
            // Whitespace is trimmed, so a name made only of spaces counts as empty and gets the
            // warning toast instead of a request.
            String deviceAlias = deviceAliasText.getText().toString().trim();

            if(StringUtil.isEmpty(deviceAlias)){
                ToastUtils.show("设备名称不能为空");
                return;
            }
            deviceRenameHandle(userDevice,deviceAlias);
        });

        // The hint shows only when there is no current alias; a non-empty alias is placed as
        // editable text so the user can change it in place.
        deviceAliasText.setHint("请填写设备名称");

        DeviceInfo deviceInfo = userDevice.getDeviceInfo();
        if(deviceInfo!=null){
            String deviceAlias = deviceInfo.getDeviceAlias();
            if(!StringUtil.isEmpty(deviceAlias)){
                deviceAliasText.setText(deviceAlias);
            }
        }

        // A null listener on the cancel button just closes the dialog without sending anything.
        renameDialog.setNegativeButton("取消", null);
        renameDialog.show();
    }

    /**
     * 设备重命名处理
     */
    private void deviceRenameHandle(UserDevice userDevice, String deviceAlias){
        // Reuses the activity's queue from the base class so the rename request is tagged
        // alongside the other requests it manages.
        RequestQueue requestQueue = getRequestQueue();

        Map<String,String> params = new HashMap<>();
        // The server matches the device by user id plus MAC; the new alias is the only value
        // changed.
        params.put("uid", AccountUtil.getUserInfoObj(this).getId());
        params.put("deviceMac",userDevice.getDeviceMac());
        params.put("deviceAlias",deviceAlias);

        CustomListener<String> customListener = new CustomListener<String>(this, requestQueue,REQUESTS_DEVICE_RENAME_TAG,true,"处理中...") {
            @Override
            public void onSuccess(String result) {
                // The reply may come back after the user left the screen; skipping it then keeps
                // the code from writing to views of a closing activity.
                if(isFinishing()){
                    return;
                }

                // The body is parsed into a ResponseResult wrapping the updated DeviceInfo, with
                // the generic type kept through TypeReference.
                ResponseResult<DeviceInfo> responseResult = JSON.parseObject(result, new TypeReference<ResponseResult<DeviceInfo>>() {});
                // The server message is shown whatever the result code, so both success and
                // failure text reach the user.
                ToastUtils.show(responseResult.getMsg());

                // Only a code equal to HttpResponse.SUCCESS refreshes the screen; on any other
                // code the old values stay.
                if(responseResult.getCode()== HttpResponse.SUCCESS.getCode()){
                    DeviceInfo deviceInfo = responseResult.getData();
                    initDeviceInfo(deviceInfo);

                    // Posts the updated DeviceInfo so any EventBus subscriber for that type can
                    // refresh its copy of this device.
                    EventBus.getDefault().post(deviceInfo);
                }
            }
        };

        HttpHelper.postRequest(requestQueue, LogisticsConstant.getDeviceRenameUrl(), params,customListener,REQUESTS_DEVICE_RENAME_TAG);
    }


}
