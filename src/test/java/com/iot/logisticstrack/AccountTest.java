package com.iot.logisticstrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.iot.logisticstrack.activity.AccountRegisterActivity;
import com.iot.logisticstrack.activity.AppIntroActivity;
import com.iot.logisticstrack.activity.FindPwdActivity;
import com.iot.logisticstrack.activity.LoginActivity;
import com.iot.logisticstrack.activity.MainActivity;
import com.iot.logisticstrack.activity.SmsVerifyActivity;
import com.iot.logisticstrack.backend.BackendServer;
import com.iot.logisticstrack.constants.AppConstants;
import com.iot.logisticstrack.obj.UserInfoObj;
import com.iot.logisticstrack.util.AccountUtil;
import com.iot.logisticstrack.util.PreferenceCacheUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

public class AccountTest extends AppTestSupport {

    private Intent launcher() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String title(Activity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString();
    }

    /** Types phone and password on the login screen, clicks login and waits for its answer. */
    private LoginActivity login(String phone, String pwd) {
        ShadowToast.reset();
        LoginActivity login = start(LoginActivity.class, new Intent(app, LoginActivity.class));
        type(login, R.id.username_edit, phone);
        type(login, R.id.pwd_edit, pwd);
        login.findViewById(R.id.button_login).performClick();
        waitFor(() -> login.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        return login;
    }

    /** The launcher opens the intro, then login, then the main screen with the user's devices. */
    @Test
    public void launcherOpensIntroThenLoginThenMainScreen() {
        MainActivity first = start(MainActivity.class, launcher());
        assertTrue(first.isFinishing());
        assertEquals(AppIntroActivity.class.getName(), started(first).getComponent().getClassName());

        PreferenceCacheUtils.putBoolean(app, AppConstants.KEY_FIRST_LAUNCH, false);
        MainActivity second = start(MainActivity.class, launcher());
        assertTrue(second.isFinishing());
        assertEquals(LoginActivity.class.getName(), started(second).getComponent().getClassName());

        loginDemo();
        MainActivity main = start(MainActivity.class, launcher());
        assertFalse(main.isFinishing());
        List<String> tabs = texts(main.findViewById(R.id.main_tab_layout));
        assertTrue(tabs.toString(), tabs.containsAll(Arrays.asList("设备", "订单", "消息", "我的")));
        RecyclerView devices = findList(main.findViewById(R.id.main_content));
        waitFor(() -> devices.getAdapter().getItemCount() == 2);
        List<String> shown = texts(main.findViewById(R.id.main_content));
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("冷链箱一号", "快递柜二号")));
    }

    /** Three slides; skip opens login and the next launch goes to login. */
    @Test
    public void introSkipOpensLoginAndIsRemembered() {
        AppIntroActivity intro = start(AppIntroActivity.class, new Intent(app, AppIntroActivity.class));
        assertEquals(3, intro.getPager().getAdapter().getCount());
        intro.findViewById(com.github.paolorotolo.appintro.R.id.skip).performClick();
        assertTrue(intro.isFinishing());
        assertEquals(LoginActivity.class.getName(), started(intro).getComponent().getClassName());

        MainActivity next = start(MainActivity.class, launcher());
        assertEquals(LoginActivity.class.getName(), started(next).getComponent().getClassName());
    }

    /** Input checks, the server's refusal, and a good login storing the user and opening the main screen. */
    @Test
    public void loginChecksInputAndLogsInDemoAccount() {
        login(DEMO_PHONE, "  ");
        assertEquals("用户名或密码不能为空", ShadowToast.getTextOfLatestToast());
        login("1380013800", "123456");
        assertEquals("无效手机号", ShadowToast.getTextOfLatestToast());
        LoginActivity wrong = login(DEMO_PHONE, "654321");
        assertFalse(wrong.isFinishing());
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());

        LoginActivity good = login(DEMO_PHONE, "123456");
        assertTrue(good.isFinishing());
        UserInfoObj user = AccountUtil.getUserInfoObj(app);
        assertNotNull(user);
        assertEquals("10001", user.getId());
        assertEquals(MainActivity.class.getName(), started(good).getComponent().getClassName());
    }

    /** Register's SMS check: title, countdown, malformed and wrong codes refused, right code opens register. */
    @Test
    public void smsVerifyForRegisterChecksCode() {
        LoginActivity login = start(LoginActivity.class, new Intent(app, LoginActivity.class));
        login.findViewById(R.id.button_register).performClick();
        SmsVerifyActivity sms = start(SmsVerifyActivity.class, started(login));
        assertEquals("账号注册 - 短信验证", title(sms));

        String code = requestCode(sms, "13600136000");
        TextView send = sms.findViewById(R.id.send_sms_code_tv);
        assertTrue(send.getText().toString(), send.getText().toString().matches("\\d+秒"));
        assertFalse(send.isEnabled());

        type(sms, R.id.phone_code_edit, "123");
        sms.findViewById(R.id.sms_verify_bt).performClick();
        assertEquals("短信验证码格式错误", ShadowToast.getTextOfLatestToast());
        type(sms, R.id.phone_code_edit, code.equals("1111") ? "2222" : "1111");
        sms.findViewById(R.id.sms_verify_bt).performClick();
        waitForToast("验证码验证失败");

        Intent next = submitCode(sms, code);
        assertEquals(AccountRegisterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13600136000", next.getStringExtra("phone"));
    }

    /** The forgot-password SMS check has its own title and leads to FindPwdActivity. */
    @Test
    public void smsVerifyForPasswordOpensFindPwd() {
        LoginActivity login = start(LoginActivity.class, new Intent(app, LoginActivity.class));
        login.findViewById(R.id.button_pwd).performClick();
        SmsVerifyActivity sms = start(SmsVerifyActivity.class, started(login));
        assertEquals("密码找回 - 短信验证", title(sms));

        Intent next = submitCode(sms, requestCode(sms, DEMO_PHONE));
        assertEquals(FindPwdActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(DEMO_PHONE, next.getStringExtra("phone"));
    }

    private String requestCode(SmsVerifyActivity sms, String phone) {
        type(sms, R.id.phone_number_edit, phone);
        sms.findViewById(R.id.send_sms_code_tv).performClick();
        waitFor(() -> sms.findViewById(R.id.sms_verify_bt).isEnabled());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SMSSDK");
        String msg = logs.get(logs.size() - 1).msg;
        return msg.substring(msg.length() - 4);
    }

    private Intent submitCode(SmsVerifyActivity sms, String code) {
        type(sms, R.id.phone_code_edit, code);
        sms.findViewById(R.id.sms_verify_bt).performClick();
        waitFor(sms::isFinishing);
        return started(sms);
    }

    /** Nickname and password checks, then the new account is on the server and can log in. */
    @Test
    public void registerCreatesAccountThatCanLogIn() {
        Intent intent = new Intent(app, AccountRegisterActivity.class).putExtra("phone", "13600136000");
        AccountRegisterActivity register = start(AccountRegisterActivity.class, intent);
        View submit = register.findViewById(R.id.registered_bt);
        type(register, R.id.phone_nickname_edit, "张");
        type(register, R.id.phone_pwd_edit, "654321");
        submit.performClick();
        assertEquals("昵称不能为空且长度不能小于2", ShadowToast.getTextOfLatestToast());
        type(register, R.id.phone_nickname_edit, "张三");
        type(register, R.id.phone_pwd_edit, "12345");
        submit.performClick();
        assertEquals("密码不能为空且长度不能小于6", ShadowToast.getTextOfLatestToast());

        type(register, R.id.phone_pwd_edit, "654321");
        submit.performClick();
        waitForToast("恭喜您，账号注册成功");
        assertTrue(register.isFinishing());
        assertTrue(backend.users.stream().anyMatch(u -> "13600136000".equals(u.phone) && "张三".equals(u.nickname)));

        assertTrue(login("13600136000", "654321").isFinishing());
        assertEquals("张三", AccountUtil.getUserInfoObj(app).getNickname());
    }

    /** Password check, then the reset password changes the server's certificate and logs in. */
    @Test
    public void resetPasswordChangesItOnServer() {
        Intent intent = new Intent(app, FindPwdActivity.class).putExtra("phone", DEMO_PHONE);
        FindPwdActivity reset = start(FindPwdActivity.class, intent);
        type(reset, R.id.phone_pwd_edit, "12345");
        reset.findViewById(R.id.sure_reset_bt).performClick();
        assertEquals("密码不能为空且长度不能小于6", ShadowToast.getTextOfLatestToast());

        type(reset, R.id.phone_pwd_edit, "abcdef");
        reset.findViewById(R.id.sure_reset_bt).performClick();
        waitForToast("密码重置成功");
        assertTrue(reset.isFinishing());
        BackendServer.User demo = backend.users.get(0);
        assertEquals("e80b5017098950fc58aad83c8c14978e", demo.certificate);
        assertTrue(login(DEMO_PHONE, "abcdef").isFinishing());
    }
}
