/*
 * Lets the user request an SMS code for a phone number, check it, and then continue to either
 * account registration or password recovery. The `smsVerifyType` intent extra decides the title
 * and the next screen. Clicks go to `sendSms` and `submitVerificationCode`, which call SMSSDK with
 * country code "86". SMSSDK results arrive through `eventHandler`, which re-posts them onto the
 * main looper so that `smsMessageCallbackHandle` can update the views. The handler must be
 * registered in `onCreate` before any request, and it is unregistered in `onDestroy` together with
 * cancelling the countdown timer.
 */
package com.iot.logisticstrack.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.hjq.toast.ToastUtils;
import com.iot.logisticstrack.R;
import com.iot.logisticstrack.constants.IntentExtra;
import com.iot.logisticstrack.util.KeyBoardUtil;
import com.iot.logisticstrack.util.StringUtil;

import java.util.HashMap;

/**
 * 短信验证码
 *
 */
public class SmsVerifyActivity extends ToolBaseActivity implements View.OnClickListener {

    private TextView sendSmsCode;
    private EditText phoneEdit;
    private EditText codeEdit;
    private Button smsVerifyButton;

    /**
     * Holds the `smsVerifyType` extra. 0 means the extra was missing, 1000 leads to
     * `AccountRegisterActivity` and 1001 leads to `FindPwdActivity`; the same value is checked
     * again when verification succeeds.
     */
    private int smsVerifyType;

    /**
     * At most one countdown runs at a time: a resend cancels the old timer before starting a new
     * one, and `onDestroy` cancels it so that `onTick` stops touching the views.
     */
    private CountDownTimer smsCountDownTimer;

    /**
     * SDK results are packed into `arg1`, `arg2` and `obj` and sent to a new main-looper Handler
     * for each event, so that all UI changes happen in `smsMessageCallbackHandle` on the main
     * thread.
     */
    private EventHandler eventHandler = new EventHandler(){
        public void afterEvent(int event, int result, Object data) {
            // 转到主线程处理短信回调
            Message msg = new Message();
            msg.arg1 = event;
            msg.arg2 = result;
            msg.obj = data;
            new Handler(Looper.getMainLooper(), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    return smsMessageCallbackHandle(msg);
                }
            }).sendMessage(msg);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // `getIntExtra` falls back to 0 when the extra is absent, so a missing type takes the
        // "参数错误" branch.
        smsVerifyType = getIntent().getIntExtra(IntentExtra.EXTRA_KEY_SMS_VERIFY_TYPE,0);
        if(smsVerifyType == 0){
            ToastUtils.show("参数错误");
            // `finish()` does not return here, but this branch skips all view lookups and SDK
            // registration, so nothing else runs for this screen.
            finish();
        }else {
            if(smsVerifyType == IntentExtra.EXTRA_VALUE_SMS_VERIFY_ACCOUNT_REGISTER){
                resetTitle("账号注册 - 短信验证");
            }else if(smsVerifyType == IntentExtra.EXTRA_VALUE_SMS_VERIFY_PWD_FIND){
                resetTitle("密码找回 - 短信验证");
            }else{
                ToastUtils.show("未匹配到对应短信类型");
                finish();
                // Unknown types leave before the views are bound and before the handler is
                // registered.
                return;
            }
            sendSmsCode = findViewById(R.id.send_sms_code_tv);
            phoneEdit = findViewById(R.id.phone_number_edit);
            codeEdit = findViewById(R.id.phone_code_edit);
            smsVerifyButton = findViewById(R.id.sms_verify_bt);
            sendSmsCode.setOnClickListener(this);
            smsVerifyButton.setOnClickListener(this);
            // Registration must happen before `sendSms` or `submitVerificationCode` can call the
            // SDK, otherwise their results would never reach this screen.
            SMSSDK.registerEventHandler(eventHandler);
        }
    }

    @Override
    public int getLayout() {
        return R.layout.activity_sms_verify;
    }

    @Override
    public String getToolBarTitleText() {
        return "短信验证";
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.send_sms_code_tv:
                sendSms();
                break;
            case R.id.sms_verify_bt:
                submitVerificationCode();
                break;
            default:
                break;
        }
    }

    private void sendSms(){
        KeyBoardUtil.closeKeyBoard(this);
        String phone = phoneEdit.getText().toString();
        if(!StringUtil.isEmpty(phone) && StringUtil.checkMobile(phone)){
            // The phone field and all buttons are locked while a code is in flight. The verify
            // button is re-enabled only by a successful send callback, never by the timer.
            sendSmsCode.setEnabled(false);
            phoneEdit.setEnabled(false);
            smsVerifyButton.setEnabled(false);
            if(smsCountDownTimer != null){
                smsCountDownTimer.cancel();
                smsCountDownTimer = null;
            }
            // Counts down 60 s in 1 s ticks. Integer division shows whole seconds, so 42500 ms
            // remaining displays "42秒".
            smsCountDownTimer = new CountDownTimer(60000,1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    sendSmsCode.setText(millisUntilFinished/1000+"秒");
                }
                @Override
                public void onFinish() {
                    // When the timer ends, resending and editing the number are allowed again. The
                    // verify button keeps whatever state the last send callback gave it.
                    sendSmsCode.setEnabled(true);
                    phoneEdit.setEnabled(true);
                    sendSmsCode.setText("重新发送");
                }
            };
            smsCountDownTimer.start();
            // The timer has already started, so the send button stays locked for the full minute
            // even if the request fails.
            SMSSDK.getVerificationCode("86", phone);
        }else{
            ToastUtils.show("手机号不能为空或无效手机号");
        }
    }

    private void submitVerificationCode(){
        KeyBoardUtil.closeKeyBoard(this);
        String phone = phoneEdit.getText().toString();
        if(!StringUtil.isEmpty(phone) && StringUtil.checkMobile(phone)){
            String code = codeEdit.getText().toString();
            if(StringUtil.isEmpty(code)){
                ToastUtils.show("请输入短信验证码");
            }else if(code.length() != 4){
                ToastUtils.show("短信验证码格式错误");
            }else {
                // The outcome arrives asynchronously as `EVENT_SUBMIT_VERIFICATION_CODE` through
                // `eventHandler`.
                SMSSDK.submitVerificationCode("86", phone, code);
            }
        }else{
            ToastUtils.show("手机号不能为空或无效手机号");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After unregistering, late SDK results no longer post into this destroyed activity.
        SMSSDK.unregisterEventHandler(eventHandler); //注销短信回调
        if(smsCountDownTimer != null){
            smsCountDownTimer.cancel();
            smsCountDownTimer = null;
        }
    }

    /**
     * Runs on the main thread, and always returns false. A failed send disables verify, a
     * successful send enables it, and a successful check opens the next screen and finishes this
     * one.
     */
    private boolean smsMessageCallbackHandle(Message msg) {
        int event = msg.arg1;
        int result = msg.arg2;
        Object data = msg.obj;
        if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
            if (result == SMSSDK.RESULT_COMPLETE) {
                ToastUtils.show("短信发送成功");
                smsVerifyButton.setEnabled(true);
            }else{
                ((Throwable) data).printStackTrace();
                ToastUtils.show("短信发送失败");
                smsVerifyButton.setEnabled(false);
            }
        } else if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
            if (result == SMSSDK.RESULT_COMPLETE) {
                ToastUtils.show("验证码验证通过");
                // On success, the data is treated as a map, and the phone passed on is the one the
                // SDK returns, not the text in the edit field.
                HashMap<String,Object> phoneMap = (HashMap<String, Object>) data;
                String phone = (String) phoneMap.get("phone");
                if(smsVerifyType == IntentExtra.EXTRA_VALUE_SMS_VERIFY_ACCOUNT_REGISTER){
                    Intent intent = new Intent(SmsVerifyActivity.this,AccountRegisterActivity.class);
                    intent.putExtra(IntentExtra.EXTRA_KEY_PHONE,phone);
                    startActivity(intent);
                }else if(smsVerifyType == IntentExtra.EXTRA_VALUE_SMS_VERIFY_PWD_FIND){
                    Intent intent = new Intent(SmsVerifyActivity.this,FindPwdActivity.class);
                    intent.putExtra(IntentExtra.EXTRA_KEY_PHONE,phone);
                    startActivity(intent);
                }
                // Only types 1000 and 1001 get this far, because `onCreate` finishes every other
                // type, so one of the two screens has always been started.
                finish();
            }else{
                ((Throwable) data).printStackTrace();
                ToastUtils.show("验证码验证失败");
            }
        }
        return false;
    }
}
