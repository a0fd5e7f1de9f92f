/*
 * Registration screen opened with a phone number in the intent; an empty or invalid number closes
 * it at once. On the register button, the phone, nickname and password are checked in turn, and a
 * POST is sent only when all three pass. The request carries the phone registration type, the
 * phone as identifier, a hashed password and the nickname. A success code from the server closes
 * the screen, and any other code shows the server's message.
 */
package com.iot.logisticstrack.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.duowan.mobile.netroid.RequestQueue;
import com.hjq.toast.ToastUtils;
import com.iot.logisticstrack.R;
import com.iot.logisticstrack.constants.IntentExtra;
import com.iot.logisticstrack.enums.HttpResponse;
import com.iot.logisticstrack.enums.IdentityType;
import com.iot.logisticstrack.http.CustomListener;
import com.iot.logisticstrack.http.HttpHelper;
import com.iot.logisticstrack.http.LogisticsConstant;
import com.iot.logisticstrack.obj.ApiResult;
import com.iot.logisticstrack.util.KeyBoardUtil;
import com.iot.logisticstrack.util.MD5Util;
import com.iot.logisticstrack.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class AccountRegisterActivity extends ToolBaseActivity implements View.OnClickListener {
    //相关网络请求的tag
    private String REQUESTS_USER_REGISTER_TAG = "requestsUserRegister";

    private String phone;//注册过程传递的手机号码信息
    private EditText phoneEdit;//账号→手机
    private EditText nicknameEdit;//昵称输入框
    private EditText pwdEdit;//密码输入框

    @Override
    public int getLayout() {
        return R.layout.activity_account_register;
    }

    @Override
    public String getToolBarTitleText() {
        return "账号注册";
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        phoneEdit = findViewById(R.id.phone_number_edit);
        nicknameEdit = findViewById(R.id.phone_nickname_edit);
        pwdEdit = findViewById(R.id.phone_pwd_edit);
        phone = getIntent().getStringExtra(IntentExtra.EXTRA_KEY_PHONE);
        // The register button is only wired when the intent number is valid, so with a bad number
        // the screen never sends anything.
        if (StringUtil.isEmpty(phone) || !StringUtil.checkMobile(phone)) {
            ToastUtils.show("无效手机号");
            finish();
        } else {
            phoneEdit.setText(phone);
            findViewById(R.id.registered_bt).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.registered_bt://注册
                accountRegisterHandle();
                break;
            default:
                break;
        }
    }

    /**
     * 账号注册逻辑
     */
    private void accountRegisterHandle() {
        KeyBoardUtil.closeKeyBoard(this);
        // The number is read from the field rather than the intent, so the value actually
        // registered is whatever the field holds, and it is validated again here.
        String phone = phoneEdit.getText().toString();
        if (StringUtil.isEmpty(phone) || !StringUtil.checkMobile(phone)) {
            ToastUtils.show("手机号不能为空或无效手机号");
        } else {
            String nickname = nicknameEdit.getText().toString().trim();
            // The nickname is trimmed first, so " a " counts as one character and is rejected
            // against the minimum of 2.
            if (StringUtil.isEmpty(nickname) || nickname.length() < 2) {
                ToastUtils.show("昵称不能为空且长度不能小于2");
            } else {
                String pwd = pwdEdit.getText().toString();
                // The password is not trimmed, so spaces count toward the six-character minimum.
                if (StringUtil.isEmpty(pwd) || pwd.length() < 6) {
                    ToastUtils.show("密码不能为空且长度不能小于6");
                } else {
                    RequestQueue requestQueue = getRequestQueue();
                    Map<String, String> parameters = new HashMap<>();
                    parameters.put("registrationType", String.valueOf(IdentityType.PHONE.getIdentityType()));
                    parameters.put("identifier", phone);
                    // The password goes out only in the form MD5Util.getPwdEncryption returns.
                    parameters.put("certificate", MD5Util.getPwdEncryption(pwd));
                    parameters.put("nickname", nickname);
                    CustomListener<String> customListener = new CustomListener<String>(this, requestQueue, REQUESTS_USER_REGISTER_TAG, true, "账号提交注册中...") {
                        @Override
                        public void onSuccess(String response) {
                            // A reply that arrives after the screen has closed is ignored.
                            if (!isFinishing()) {
                                ApiResult parseResult = JSON.parseObject(response, ApiResult.class);
                                // The body is mapped to ApiResult, and success means its code
                                // equals HttpResponse.SUCCESS.
                                if (parseResult.getCode() == HttpResponse.SUCCESS.getCode()) {//注册成功
                                    ToastUtils.show("恭喜您，账号注册成功");
                                    finish();
                                } else {
                                    ToastUtils.show(parseResult.getMsg());
                                }
                            }
                        }
                    };
                    HttpHelper.postRequest(requestQueue, LogisticsConstant.getAccountRegisterUrl(), parameters, customListener, REQUESTS_USER_REGISTER_TAG);
                }
            }
        }
    }
}
