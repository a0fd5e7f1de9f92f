/*
 * Carries the code and message common to server responses; ResponseResult extends it with a data
 * payload.
 */
package com.iot.logisticstrack.obj;

/**
 * 服务端返回结果
 */
public class ApiResult {

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
