/*
 * Prepares request parameters for signing and signs them. paraFilter returns a key-sorted copy
 * without null or empty values and without the signature entry. buildSignature filters nothing
 * itself: it joins the entries it receives and passes the text to MD5Util.getPwdEncryption.
 */
package com.iot.logisticstrack.http;

import com.iot.logisticstrack.util.MD5Util;

import java.util.Map;
import java.util.TreeMap;

/**
 * 请求参数签名：客户端和服务端按同一规则计算，不一致时服务端返回签名错误
 */
public class HttpSignVerify {

    public static final String SIGNATURE = "signature";

    /**
     * 过滤空值参数和签名参数
     */
    public static Map<String, String> paraFilter(Map<String, String> params) {
        Map<String, String> result = new TreeMap<>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String value = entry.getValue();
            if (value != null && !value.isEmpty() && !SIGNATURE.equals(entry.getKey())) {
                result.put(entry.getKey(), value);
            }
        }
        return result;
    }

    /**
     * 生成签名：参数按名称排序后拼接为 name=value&...，取其 MD5
     */
    public static String buildSignature(Map<String, String> params) {
        StringBuilder text = new StringBuilder();
        // The TreeMap copy sorts by key whatever map the caller passes; for {b=2, a=1} the text is
        // a=1&b=2.
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return MD5Util.getPwdEncryption(text.toString());
    }
}
