/*
 * Renders each UserDevice in the home list as its DeviceInfo alias plus an online or offline label
 * ("在线" or "离线").
 */
package com.iot.logisticstrack.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.iot.logisticstrack.R;
import com.iot.logisticstrack.obj.DeviceInfo;
import com.iot.logisticstrack.obj.UserDevice;

public class MainHomeDeviceAdapter extends BaseQuickAdapter<UserDevice, BaseViewHolder> {
    public MainHomeDeviceAdapter() {
        super(R.layout.item_main_device);
    }

    @Override
    protected void convert(BaseViewHolder helper, UserDevice item) {
        // Every item must carry a DeviceInfo, because its alias and online flag are read without a
        // null check.
        DeviceInfo deviceInfo = item.getDeviceInfo();
        helper.setText(R.id.device_title, deviceInfo.getDeviceAlias())
        .setText(R.id.device_status, deviceInfo.isOnline() ? "在线" : "离线");
    }
}
