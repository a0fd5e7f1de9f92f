/*
 * Login screen that checks the phone number and password locally, posts them to the account login
 * URL, and on a success code stores the returned user info and opens MainActivity. The register
 * and password buttons both open SmsVerifyActivity, and only the smsVerifyType extra tells the two
 * flows apart: 1000 for register and 1001 for password recovery.
 */
package com.iot.logisticstrack.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.duowan.mobile.netroid.RequestQueue;
import com.hjq.toast.ToastUtils;
import com.iot.logisticstrack.R;
import com.iot.logisticstrack.constants.IntentExtra;
import com.iot.logisticstrack.enums.HttpResponse;
import com.iot.logisticstrack.enums.IdentityType;
import com.iot.logisticstrack.http.CustomListener;
import com.iot.logisticstrack.http.HttpHelper;
import com.iot.logisticstrack.http.LogisticsConstant;
import com.iot.logisticstrack.obj.ResponseResult;
import com.iot.logisticstrack.obj.UserInfoObj;
import com.iot.logisticstrack.util.AccountUtil;
import com.iot.logisticstrack.util.KeyBoardUtil;
import com.iot.logisticstrack.util.MD5Util;
import com.iot.logisticstrack.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity implements View.OnClickListener{

    private EditText usernameEditText;
    private EditText pwdEditText;
    /**
     * The same tag is passed to both the CustomListener and HttpHelper.postRequest for the login
     * request.
     */
    private String REQUESTS_USER_LOGIN_TAG = "requestsUserLogin";


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        usernameEditText = findViewById(R.id.username_edit);
        pwdEditText = findViewById(R.id.pwd_edit);

        findViewById(R.id.button_login).setOnClickListener(this);
        findViewById(R.id.button_register).setOnClickListener(this);
        findViewById(R.id.button_pwd).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.button_login:
                loginOnclickHandle();
                break;
            case R.id.button_pwd:
                findPwdOnclickHandle();
                break;
            case R.id.button_register:
                registerOnclickHandle();
                break;
        }
    }

    private void loginOnclickHandle(){
        KeyBoardUtil.closeKeyBoard(this);
        // Both fields are trimmed, so input made only of whitespace counts as empty and is
        // rejected below.
        String phone = usernameEditText.getText().toString().trim();
        String pwd = pwdEditText.getText().toString().trim();

        if (StringUtil.isEmpty(pwd) || StringUtil.isEmpty(phone)){
            ToastUtils.show("用户名或密码不能为空");
            return;
        }

        // This check runs after the empty check, so an empty phone gets the empty-field message
        // rather than the invalid-number one.
        if (!StringUtil.checkMobile(phone)){
            ToastUtils.show("无效手机号");
            return;
        }
        RequestQueue requestQueue = getRequestQueue();
        Map<String, String> parameters = new HashMap<String, String>();
        // loginType carries the PHONE identity type as a numeric string. The certificate field
        // holds the result of MD5Util.getPwdEncryption on the trimmed password, not the typed
        // text.
        parameters.put("loginType", String.valueOf(IdentityType.PHONE.getIdentityType()));
        parameters.put("identifier", phone);
        parameters.put("certificate", MD5Util.getPwdEncryption(pwd));

        CustomListener<String> customListener = new CustomListener<String>(this, requestQueue, REQUESTS_USER_LOGIN_TAG, true, "登录验证中...") {

            @Override
            public void onSuccess(String response) {

                // The response can arrive after the screen is closing; in that case parsing and
                // navigation are skipped.
                if (LoginActivity.this.isFinishing()){
                    return;
                }

                ResponseResult<UserInfoObj> loginResult = JSON.parseObject(response, new TypeReference<ResponseResult<UserInfoObj>>() {});

                if (loginResult.getCode() == HttpResponse.SUCCESS.getCode()) {
                    UserInfoObj userInfoObj = loginResult.getData();
                    // If saving fails, the user stays here and sees the exception message, or a
                    // generic one when the message is null, and MainActivity is not opened.
                    try {
                        AccountUtil.saveUserInfoObj(LoginActivity.this, userInfoObj);
                    } catch (Exception exception) {
                        ToastUtils.show(exception.getMessage() != null ? exception.getMessage() : "抱歉，数据处理异常，若多次这样请联系管理员");
                        return;
                    }
                    // 到主页
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    startActivity(intent);
                    // Finishing removes this screen from the back stack, so Back from MainActivity
                    // does not return to login.
                    finish();
                } else {
                    // Any code other than success shows the server's message and leaves the typed
                    // fields unchanged.
                    ToastUtils.show(loginResult.getMsg());
                }
            }
        };

        HttpHelper.postRequest(requestQueue, LogisticsConstant.getAccountLoginUrl(), parameters, customListener, REQUESTS_USER_LOGIN_TAG);
    }

    private void registerOnclickHandle(){
        Intent intent = new Intent(LoginActivity.this, SmsVerifyActivity.class);
        intent.putExtra(IntentExtra.EXTRA_KEY_SMS_VERIFY_TYPE, IntentExtra.EXTRA_VALUE_SMS_VERIFY_ACCOUNT_REGISTER);
        startActivity(intent);
    }

    private void findPwdOnclickHandle(){
        Intent intent = new Intent(LoginActivity.this, SmsVerifyActivity.class);
        intent.putExtra(IntentExtra.EXTRA_KEY_SMS_VERIFY_TYPE, IntentExtra.EXTRA_VALUE_SMS_VERIFY_PWD_FIND);
        startActivity(intent);
    }
}
