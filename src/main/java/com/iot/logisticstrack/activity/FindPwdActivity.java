/*
 * Resets an account password for a phone number passed in the intent. If that number is empty or
 * fails the mobile check, the screen closes at once; otherwise it is prefilled and the reset
 * button is enabled. On tap, the phone and password are checked, the password goes through
 * MD5Util.getPwdEncryption, and the request is sent with the phone identity type. Success shows a
 * toast and closes the screen; any other code shows the server message.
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

public class FindPwdActivity extends ToolBaseActivity implements View.OnClickListener{

    private String REQUESTS_USER_PWD_RESET_TAG = "requestsUserPwdReset";
    private String phone;
    private EditText phoneEdit;
    private EditText pwdEdit;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.phoneEdit = this.findViewById(R.id.phone_number_edit);
        this.pwdEdit = this.findViewById(R.id.phone_pwd_edit);
        this.phone = this.getIntent().getStringExtra(IntentExtra.EXTRA_KEY_PHONE);
        // The button listener is set only in the else branch, so an invalid number never gets a
        // working reset button.
        if (StringUtil.isEmpty(this.phone) || !StringUtil.checkMobile(this.phone)) {
            ToastUtils.show("无效手机号");
            this.finish();
        }else {
            this.phoneEdit.setText(this.phone);
            this.findViewById(R.id.sure_reset_bt).setOnClickListener(this);
        }

    }

    @Override
    public int getLayout() {
        return R.layout.activity_find_pwd;
    }

    @Override
    public String getToolBarTitleText() {
        return "密码重置";
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.sure_reset_bt:
                this.accountPwdResetHandle();
                break;
        }
    }

    private void accountPwdResetHandle(){
        KeyBoardUtil.closeKeyBoard(this);
        // The number is checked again, this time from the field rather than the intent value,
        // before it is sent.
        String phone = this.phoneEdit.getText().toString();
        if (StringUtil.isEmpty(phone) || !StringUtil.checkMobile(phone)){
            ToastUtils.show("手机号不能为空或无效手机号");
            return;
        }
        String pwd = this.pwdEdit.getText().toString();
        // Rejects passwords shorter than six characters; for example, "12345" fails and "123456"
        // passes.
        if (StringUtil.isEmpty(pwd) || pwd.length() < 6){
            ToastUtils.show("密码不能为空且长度不能小于6");
            return;
        }

        RequestQueue requestQueue = this.getRequestQueue();

        Map<String, String> paramMap = new HashMap<>();
        // resetType is the numeric phone identity type as a string. The identifier is the phone
        // number, and the certificate is the processed password.
        paramMap.put("resetType", String.valueOf(IdentityType.PHONE.getIdentityType()));
        paramMap.put("identifier", phone);
        paramMap.put("certificate", MD5Util.getPwdEncryption(pwd));
        CustomListener<String> listener = new CustomListener<String>(this, requestQueue, REQUESTS_USER_PWD_RESET_TAG
                , true, "密码重置中...") {
            @Override
            public void onSuccess(String response) {
                // Ignores the response if the screen is already closing.
                if (!FindPwdActivity.this.isFinishing()) {
                    ApiResult apiResult = JSON.parseObject(response, ApiResult.class);
                    if (apiResult.getCode() == HttpResponse.SUCCESS.getCode()) {
                        ToastUtils.show("密码重置成功");
                        FindPwdActivity.this.finish();
                    }else {
                        ToastUtils.show(apiResult.getMsg());
                    }
                }
            }
        };
        HttpHelper.postRequest(requestQueue, LogisticsConstant.getAccountPwdResetUrl(), paramMap, listener, REQUESTS_USER_PWD_RESET_TAG);
    }
}
