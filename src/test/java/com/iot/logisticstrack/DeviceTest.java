package com.iot.logisticstrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.iot.logisticstrack.activity.DeviceAuthorizeManageActivity;
import com.iot.logisticstrack.activity.DeviceInfoActivity;
import com.iot.logisticstrack.activity.DeviceOrderActivity;
import com.iot.logisticstrack.activity.LocationActivity;
import com.iot.logisticstrack.activity.MainActivity;
import com.iot.logisticstrack.activity.PersonalCenterActivity;
import com.iot.logisticstrack.activity.TrackMapActivity;
import com.iot.logisticstrack.backend.BackendServer;
import com.iot.logisticstrack.fragment.MainHomeFragment;
import com.iot.logisticstrack.obj.DeviceUser;
import com.iot.logisticstrack.obj.UserDevice;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

public class DeviceTest extends AppTestSupport {

    private static final String MAC_01 = "A0:B1:C2:D3:E4:01";

    /** The home list shows the empty view, then the user's devices, and each device operation opens its screen. */
    @Test
    public void homeListsDevicesAndOpensEachOperation() {
        backend.devices.forEach(d -> d.users.removeIf(u -> u.getUid().equals("10001")));
        MainActivity main = home();
        View root = main.getWindow().getDecorView();
        waitFor(() -> texts(root).contains("暂无数据"));
        backend.reset();
        ((RefreshLayout) main.findViewById(R.id.refreshLayout)).autoRefresh();
        waitFor(() -> texts(findList(root)).size() == 4);
        assertEquals(Arrays.asList("冷链箱一号", "在线", "快递柜二号", "离线"), texts(findList(root)));
        assertFalse(texts(root).contains("暂无数据"));
        // The page's view is made again while the fragment stays: it lists the devices again.
        Fragment page = main.getSupportFragmentManager().getFragments().stream()
                .filter(MainHomeFragment.class::isInstance).findFirst().get();
        main.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        waitFor(() -> texts(findList(root)).size() == 4);
        Map<String, Class<?>> screens = new LinkedHashMap<>();
        screens.put("设备信息", DeviceInfoActivity.class);
        screens.put("设备订单", DeviceOrderActivity.class);
        screens.put("授权管理", DeviceAuthorizeManageActivity.class);
        screens.put("设备跟踪", TrackMapActivity.class);
        screens.put("周边信息", LocationActivity.class);
        for (Map.Entry<String, Class<?>> screen : screens.entrySet()) {
            Intent intent = choose(main, "冷链箱一号", screen.getKey());
            assertEquals(screen.getValue().getName(), intent.getComponent().getClassName());
            UserDevice device = (UserDevice) intent.getSerializableExtra("userDevice");
            assertEquals(MAC_01, device.getDeviceMac());
            assertEquals("10001", device.getUid());
        }
    }

    /** Device info shows every reading with its unit; an empty name is refused, a new one is saved and reloads home. */
    @Test
    public void deviceInfoShowsReadingsAndRenames() {
        MainActivity main = home();
        DeviceInfoActivity info = start(DeviceInfoActivity.class, choose(main, "冷链箱一号", "设备信息"));
        assertEquals(Arrays.asList("设备MAC", MAC_01, "设备名称", "冷链箱一号", "在线状态", "在线",
                "信号强度", "-67dbm", "电量", "86%", "防拆报警", "正常", "设备温度", "5.2℃", "温度阈值", "2~8℃",
                "探头温度", "4.8℃", "探头温度阈值", "2~8℃", "相对湿度", "62.5%", "湿度阈值", "30~80%",
                "电压", "3.9V", "电压阈值", "3.4~4.2V", "光照度", "12.0lux", "光照阈值", "0~100lux",
                "加速度", "0.3g", "加速度阈值", "0~2g", "活跃间隔", "5分", "标准间隔", "30分"),
                texts(info.findViewById(R.id.device_mac_value).getRootView()).stream()
                        .filter(t -> !t.equals("设备信息")).collect(Collectors.toList()));
        info.findViewById(R.id.device_alias_root).performClick();
        answer("  ");
        assertEquals("设备名称不能为空", ShadowToast.getTextOfLatestToast());
        info.findViewById(R.id.device_alias_root).performClick();
        answer("冷链箱三号");
        TextView alias = info.findViewById(R.id.device_alias_value);
        waitFor(() -> alias.getText().toString().equals("冷链箱三号"));
        assertEquals("冷链箱三号", backend.devices.get(0).info.getDeviceAlias());
        waitFor(() -> texts(findList(main.getWindow().getDecorView())).contains("冷链箱三号"));
    }

    /** The device's users listed; adding by phone (invalid, unknown, good) and a remark reach the server. */
    @Test
    public void authorizationAddsUserAndChangesRemark() {
        DeviceAuthorizeManageActivity manage = authorize("冷链箱一号");
        View list = findList(manage.getWindow().getDecorView());
        waitFor(() -> texts(list).containsAll(Arrays.asList("演示用户", "王五", "备注：司机王五")));
        addUser(manage, "1380013");
        assertEquals("无效电话，请重新填写", ShadowToast.getTextOfLatestToast());
        addUser(manage, "13600136000");
        waitForToast("账号还未注册，请先注册");
        addUser(manage, "13900139000");
        waitFor(() -> texts(list).contains("李四"));
        assertNotNull(backend.devices.get(0).member("10002"));
        clickRow(list, "王五");
        clickRow(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "用户备注");
        answer("夜班司机");
        waitFor(() -> texts(list).contains("备注：夜班司机"));
        assertEquals("夜班司机", backend.devices.get(0).member("10003").getRemark());
    }

    /** Deleting the creator is refused locally, another user is deleted on the server, 用户信息 opens the profile. */
    @Test
    public void authorizationDeletesUserAndOpensUserInfo() {
        DeviceAuthorizeManageActivity manage = authorize("冷链箱一号");
        View list = findList(manage.getWindow().getDecorView());
        userAction(list, "演示用户", "删除用户");
        answer(null);
        assertEquals("用户【演示用户】是创建者，不能删除", ShadowToast.getTextOfLatestToast());
        userAction(list, "王五", "删除用户");
        answer(null);
        waitForToast("删除设备用户成功");
        assertNull(backend.devices.get(0).member("10003"));
        assertFalse(texts(list).contains("王五"));
        assertNotNull(backend.devices.get(0).member("10001"));
        assertFalse(ShadowToast.showedToast("创建者不能删除"));
        userAction(list, "演示用户", "用户信息");
        Intent intent = started(manage);
        assertEquals(PersonalCenterActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("10001", intent.getStringExtra("uid"));
    }

    /** The own profile comes from the stored user, another uid's profile from the server. */
    @Test
    public void personalCenterShowsOwnAndOtherProfile() {
        loginDemo();
        backend.users.get(0).nickname = "服务器昵称";
        PersonalCenterActivity own = profile("10001");
        assertEquals("演示用户", text(own, R.id.nickname_view));
        assertEquals(DEMO_PHONE, text(own, R.id.phone_view));
        PersonalCenterActivity other = profile("10002");
        waitFor(() -> text(other, R.id.nickname_view).equals("李四"));
        assertEquals("13900139000", text(other, R.id.phone_view));
        assertEquals("演示用户", text(own, R.id.nickname_view));
    }

    /** Rule: a user who is not the device's creator gets the server's refusal and the device's users stay unchanged. */
    @Test
    public void onlyTheCreatorManagesUsers() {
        DeviceAuthorizeManageActivity manage = authorize("快递柜二号");
        View list = findList(manage.getWindow().getDecorView());
        waitFor(() -> texts(list).containsAll(Arrays.asList("李四", "演示用户", "备注：收件人")));
        addUser(manage, "13700137000");
        waitForToast("只有设备创建者可以管理用户");
        ShadowToast.reset();
        userAction(list, "演示用户", "用户备注");
        answer("新备注");
        waitForToast("只有设备创建者可以管理用户");
        BackendServer.Device device = backend.devices.get(1);
        assertEquals(Arrays.asList("10002", "10001"),
                device.users.stream().map(DeviceUser::getUid).collect(Collectors.toList()));
        assertEquals("收件人", device.member("10001").getRemark());
        assertFalse(texts(list).contains("王五"));
        assertTrue(texts(list).contains("备注：收件人"));
    }

    private MainActivity home() {
        loginDemo();
        return start(MainActivity.class, new Intent(app, MainActivity.class));
    }

    private static Intent choose(MainActivity main, String device, String operation) {
        clickRow(main.getWindow().getDecorView(), device);
        clickRow(ShadowDialog.getLatestDialog().getWindow().getDecorView(), operation);
        return started(main);
    }

    private DeviceAuthorizeManageActivity authorize(String device) {
        return start(DeviceAuthorizeManageActivity.class, choose(home(), device, "授权管理"));
    }

    private PersonalCenterActivity profile(String uid) {
        return start(PersonalCenterActivity.class, new Intent(app, PersonalCenterActivity.class).putExtra("uid", uid));
    }

    private static void userAction(View list, String user, String action) {
        clickRow(list, user);
        clickRow(ShadowDialog.getLatestDialog().getWindow().getDecorView(), action);
    }

    private static void addUser(DeviceAuthorizeManageActivity manage, String phone) {
        manage.toolbar.getMenu().performIdentifierAction(R.id.menu_add_device_user, 0);
        answer(phone);
    }

    /** Types the text (if any) into the latest AlertDialog's field and confirms it. */
    private static void answer(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (text != null) {
            ((EditText) dialog.findViewById(R.id.common_edit)).setText(text);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
