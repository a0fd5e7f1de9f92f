/*
 * Each constant pairs a numeric result code with a short message for display and a longer
 * description of the cause. MainHomeFragment checks a response's code against SUCCESS.getCode()
 * and shows the response's own message otherwise. Codes from 90000 cover request, device and
 * account problems. Codes from 99000 name kinds of runtime exception, and 99999 is the catch-all.
 */
package com.iot.logisticstrack.enums;

public enum HttpResponse {
    SUCCESS(200,"操作成功","请求成功"),
    FAIL(210,"操作失败","操作失败"),
    PARAMETER_ERROR(90000,"参数错误","参数为空或格式不正确"),
    SIGNING_ERROR(90001,"签名错误","客户端和服务端的签名不一致，请检查签名规则"),
    DEVICE_NOT_EXIST(90002,"设备不存在","设备不存在，无法操作"),
    REQUEST_EXPIRED(90003,"请求过期","请求过期"),
    SERVER_EXCEPTION(90004,"服务端异常","服务端处理异常"),
    DEVICE_NOT_ONLINE(90005,"设备不在线","设备不在线，无法操作，请检查网络连接"),
    REQUEST_METHOD_NOT_SUPPORTED(90006,"请求方式不支持","请求方式不支持"),
    USER_NOT_EXIST(90007,"账号还未注册，请先注册","未注册"),
    PWD_ERROR(90008,"账号或密码错误","密码验证失败"),


    /**
     * 运行时异常
     */
    NULL_POINTER_ERROR(99000,"空指针错误，请联系管理员处理","空指针异常，请联系管理员处理"),
    CLASS_CAST_ERROR(99001,"类型转换错误，请联系管理员处理","类型转换错误，请联系管理员处理"),
    ARRAY_INDEX_OUTOF_BOUNDS_ERROR(99002,"数组下标越界错误，请联系管理员处理","数组下标越界错误，请联系管理员处理"),
    NUMBER_FORMAT_ERROR(99003,"字符串转换为数字错误，请联系管理员处理","字符串转换为数字错误，请联系管理员处理"),
    IO_ERROR(99004,"输入流输出流错误，请联系管理员处理","输入流输出流错误，请联系管理员处理"),
    SQL_ERROR(99005,"数据库操作错误，请联系管理员处理","数据库操作错误，请联系管理员处理"),
    NO_SUCH_METHOD_ERROR(99006,"方法未找到错误，请联系管理员处理","方法未找到错误，请联系管理员处理"),
    ARITHMETIC_ERROR(99007,"运算异常，请联系管理员处理","运算异常，请联系管理员处理"),
    UNKNOWN_ERROR(99999,"未知错误,请联系管理员处理","未知错误,请联系管理员处理"),
    ;

    /**
     * Response results are matched on this value, for example 200 for SUCCESS.
     */
    private int code;
    private String msg;
    private String description;

    HttpResponse(int code, String msg, String description) {
        this.code = code;
        this.msg = msg;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    /**
     * Enum constants are single shared instances, so a setter changes the value everywhere the
     * constant is used in the process.
     */
    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
