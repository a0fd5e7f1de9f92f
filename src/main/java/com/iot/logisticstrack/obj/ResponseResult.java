/*
 * Adds a typed data payload to the code and message inherited from ApiResult.
 */
package com.iot.logisticstrack.obj;

/**
 * 服务端返回结果（带数据）
 */
public class ResponseResult<T> extends ApiResult {

    private T data;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
