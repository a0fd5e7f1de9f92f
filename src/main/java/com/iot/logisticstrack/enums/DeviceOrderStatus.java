/*
 * Pairs each order state with an integer code (1, 2 or 3) and its display text; there is no lookup
 * from code to constant here.
 */
package com.iot.logisticstrack.enums;

/**
 * 设备订单状态
 */
public enum DeviceOrderStatus {

    ORDER(1, "进行中"),
    COMPLETE(2, "已完成"),
    CANCEL(3, "已取消"),
    ;

    private int status;
    private String description;

    DeviceOrderStatus(int status, String description) {
        this.status = status;
        this.description = description;
    }

    public int getStatus() {
        return status;
    }

    public String getDescription() {
        return description;
    }

}
