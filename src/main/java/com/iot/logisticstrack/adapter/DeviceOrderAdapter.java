/*
 * Binds each DeviceOrder to one row of item_list_device_order. Each row gets a status icon, the
 * goods name, a remark line and the formatted creation date.
 */
package com.iot.logisticstrack.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.iot.logisticstrack.R;
import com.iot.logisticstrack.enums.DeviceOrderStatus;
import com.iot.logisticstrack.obj.DeviceOrder;
import com.iot.logisticstrack.util.DateUtils;
import com.iot.logisticstrack.util.StringUtil;

public class DeviceOrderAdapter extends BaseQuickAdapter<DeviceOrder, BaseViewHolder> {
    public DeviceOrderAdapter() {
        super(R.layout.item_list_device_order);
    }

    @Override
    protected void convert(BaseViewHolder helper, DeviceOrder item) {
        int status = item.getStatus();
        // The status integer is checked against ORDER, COMPLETE and CANCEL in turn. Any other
        // value sets no icon and leaves the row's background as it was.
        if (status == DeviceOrderStatus.ORDER.getStatus()) {
            helper.setBackgroundRes(R.id.item_order_icon, R.drawable.ic_order_processing);
        } else if (status == DeviceOrderStatus.COMPLETE.getStatus()) {
            helper.setBackgroundRes(R.id.item_order_icon, R.drawable.ic_order_complete);
        } else if (status == DeviceOrderStatus.CANCEL.getStatus()) {
            helper.setBackgroundRes(R.id.item_order_icon, R.drawable.ic_order_cancel);
        }
        helper.setText(R.id.item_goods_name, item.getGoodsName());
        String remark = item.getRemark();
        // An empty remark, as StringUtil.isEmpty judges it, still shows the "备注：" prefix followed
        // by a no-remark placeholder, so the line is never blank.
        if (!StringUtil.isEmpty(remark)) {
            helper.setText(R.id.item_order_remark, "备注：" + remark);
        } else {
            helper.setText(R.id.item_order_remark, "备注：暂无备注");
        }
        String dateStr = DateUtils.date2String(item.getCreateDate());
        helper.setText(R.id.item_order_time, dateStr);
    }
}
