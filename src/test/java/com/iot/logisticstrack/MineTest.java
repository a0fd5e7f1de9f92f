/*
 * Robolectric tests exercise the message and 我的 tabs of MainActivity, the address book and its
 * editor, locating from the editor, and the about screen's update flow against the scripted
 * backend. Tab tests enter through mainOnTab and find fragments by class; dialogs are answered by
 * confirm, which presses the positive button of the newest alert dialog. Outcomes are read from
 * screen texts, from intents a screen started, and from backend.addressBooks under user "10001"
 * after saves and deletes. Picked receives the entry posted on EventBus in selection mode and must
 * be registered before that screen starts.
 */
package com.iot.logisticstrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.iot.logisticstrack.activity.AboutActivity;
import com.iot.logisticstrack.activity.AddressBookActivity;
import com.iot.logisticstrack.activity.EditAddressBookActivity;
import com.iot.logisticstrack.activity.MainActivity;
import com.iot.logisticstrack.activity.PersonalCenterActivity;
import com.iot.logisticstrack.dialog.AppUpdateDialog;
import com.iot.logisticstrack.fragment.DeviceMsgFragment;
import com.iot.logisticstrack.fragment.MainMessageFragment;
import com.iot.logisticstrack.fragment.SystemMsgFragment;
import com.iot.logisticstrack.obj.AddressBook;
import com.iot.logisticstrack.obj.UserMessage;
import com.iot.logisticstrack.util.FileUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MineTest extends AppTestSupport {

    /** Receives the address the address book hands over in selection mode. */
    public static class Picked {
        /**
         * Null until an entry is posted; a later post replaces it.
         */
        AddressBook address;

        /**
         * Called by EventBus for each AddressBook posted while registered.
         */
        @Subscribe
        public void on(AddressBook address) {
            this.address = address;
        }
    }

    /**
     * setup() runs the lifecycle up to visible on the launch intent; tab is a 0-based index, 2 for
     * messages and 3 for 我的 in these tests.
     */
    private ActivityController<MainActivity> mainOnTab(int tab) {
        loginDemo();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        ((TabLayout) controller.get().findViewById(R.id.main_tab_layout)).getTabAt(tab).select();
        waitFor(() -> true);
        return controller;
    }

    /**
     * Returns the first fragment of that class, or fails with the class's simple name.
     */
    private static <T extends Fragment> T fragment(List<Fragment> fragments, Class<T> type) {
        for (Fragment fragment : fragments) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    /**
     * Throws a NullPointerException if no alert dialog was shown; the dialog is returned so its
     * title can be checked.
     */
    private static AlertDialog confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        return dialog;
    }

    /**
     * Matches only adapters whose items are the label strings themselves; position and id are both
     * i.
     */
    private static void pick(ListView list, String label) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (label.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError(label);
    }

    /**
     * Searches only the rows currently attached as children, so a row not laid out fails with the
     * text.
     */
    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text);
    }

    /** The 消息 tab lists the user's system messages; 设备消息 ends on the empty view. */
    @Test
    public void messagesListSystemMessagesAndEmptyDeviceMessages() {
        MainActivity main = mainOnTab(2).get();
        MainMessageFragment messages = fragment(main.getSupportFragmentManager().getFragments(), MainMessageFragment.class);
        View system = fragment(messages.getChildFragmentManager().getFragments(), SystemMsgFragment.class).getView();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        // Its title marks the filled list; the expected texts add two type labels, its content and
        // its date in yyyy-MM-dd HH:mm:ss.
        UserMessage latest = backend.messages.get("10001").get(2);
        waitFor(() -> texts(system).contains(latest.getTitle()));
        assertTrue(texts(system).containsAll(Arrays.asList("订单提醒", latest.getContent(),
                format.format(latest.getCreateDate()), "设备告警")));
        assertEquals(3, findList(system).getAdapter().getItemCount());

        ((TabLayout) messages.getView().findViewById(R.id.tab_layout)).getTabAt(1).select();
        View device = fragment(messages.getChildFragmentManager().getFragments(), DeviceMsgFragment.class).getView();
        waitFor(() -> texts(device).contains("暂无数据"));
    }

    /** 我的 shows the nickname, opens its screens, and 退出 closes MainActivity. */
    @Test
    public void mineOpensItsScreensAndExitClosesTheApp() {
        ActivityController<MainActivity> controller = mainOnTab(3);
        MainActivity main = controller.get();
        assertEquals("演示用户", ((TextView) main.findViewById(R.id.user_nickname_tv)).getText().toString());
        main.findViewById(R.id.mine_item_personal_info_bt).performClick();
        // The personal center intent must carry uid 10001.
        Intent personal = started(main);
        assertEquals(PersonalCenterActivity.class.getName(), personal.getComponent().getClassName());
        assertEquals("10001", personal.getStringExtra("uid"));
        main.findViewById(R.id.mine_item_address_book_bt).performClick();
        assertEquals(AddressBookActivity.class.getName(), started(main).getComponent().getClassName());
        main.findViewById(R.id.mine_item_about_bt).performClick();
        assertEquals(AboutActivity.class.getName(), started(main).getComponent().getClassName());

        main.findViewById(R.id.mine_item_exit_bt).performClick();
        // The exit dialog's positive button starts MainActivity again with exit=true; delivering
        // that intent through newIntent must finish it.
        assertEquals("退出找查查", shadowOf(confirm()).getTitle().toString());
        Intent exit = started(main);
        assertEquals(MainActivity.class.getName(), exit.getComponent().getClassName());
        assertTrue(exit.getBooleanExtra("exit", false));
        controller.newIntent(exit);
        assertTrue(main.isFinishing());
    }

    /** The address book lists, opens the editor, deletes after asking, and hands over a pick. */
    @Test
    public void addressBookListsEditsDeletesAndSelects() {
        loginDemo();
        AddressBookActivity book = start(AddressBookActivity.class, new Intent(app, AddressBookActivity.class));
        View root = book.getWindow().getDecorView();
        RecyclerView list = findList(root);
        // The second entry is awaited; the first entry's label and joined region and address must
        // be listed too.
        waitFor(() -> texts(root).contains("李四(13900139000)"));
        assertTrue(texts(root).containsAll(Arrays.asList("演示用户(13800138000)", "福建省泉州市丰泽区泉秀路88号")));

        book.findViewById(R.id.add_address_book).performClick();
        Intent add = started(book);
        assertEquals(EditAddressBookActivity.class.getName(), add.getComponent().getClassName());
        // Add opens the editor without an "addressBook" extra, while edit passes the row's entry.
        assertNull(add.getSerializableExtra("addressBook"));
        row(list, "演示用户(13800138000)").findViewById(R.id.edit_address_book).performClick();
        assertEquals("泉秀路88号", ((AddressBook) started(book).getSerializableExtra("addressBook")).getAddress());

        // Deleting asks first; after confirm the backend list for 10001 drops to one entry and the
        // row goes away.
        row(list, "李四(13900139000)").findViewById(R.id.delete_address_book).performClick();
        confirm();
        waitFor(() -> backend.addressBooks.get("10001").size() == 1 && !texts(root).contains("李四(13900139000)"));
        assertTrue(texts(root).contains("演示用户(13800138000)"));

        // Registered before the selection screen starts and unregistered after the click, so only
        // that pick is recorded.
        Picked picked = new Picked();
        EventBus.getDefault().register(picked);
        AddressBookActivity selection = start(AddressBookActivity.class,
                new Intent(app, AddressBookActivity.class).putExtra("addressSelection", true));
        // In selection mode a row click posts the entry, id 20004, and finishes the screen.
        clickRow(selection.getWindow().getDecorView(), "演示用户(13800138000)");
        EventBus.getDefault().unregister(picked);
        assertEquals(20004L, picked.address.getId());
        assertTrue(selection.isFinishing());
    }

    /** The editor refuses an empty name, picks the region, adds and updates on the server. */
    @Test
    public void editAddressAddsWithRegionPickerAndUpdates() {
        loginDemo();
        EditAddressBookActivity edit = start(EditAddressBookActivity.class, new Intent(app, EditAddressBookActivity.class));
        edit.findViewById(R.id.save_address_book).performClick();
        // Saving with an empty name is refused with this toast.
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());

        ((EditText) edit.findViewById(R.id.real_name_edit)).setText("王五");
        ((EditText) edit.findViewById(R.id.phone_number_edit)).setText("13700137000");
        edit.findViewById(R.id.region_edit).performClick();
        ListView areas = ShadowDialog.getLatestDialog().findViewById(R.id.area_list);
        // The same list steps from province to city to district; the field joins the three picks
        // with spaces.
        pick(areas, "福建省");
        pick(areas, "泉州市");
        pick(areas, "丰泽区");
        assertEquals("福建省 泉州市 丰泽区", ((EditText) edit.findViewById(R.id.region_edit)).getText().toString());
        ((EditText) edit.findViewById(R.id.address_edit)).setText("田安路1号");
        edit.findViewById(R.id.save_address_book).performClick();
        waitFor(edit::isFinishing);
        // The new entry is expected at index 2 with id 20006 and the entered fields.
        AddressBook added = backend.addressBooks.get("10001").get(2);
        assertEquals(Arrays.asList(20006L, "王五", "13700137000", "福建省 泉州市 丰泽区", "田安路1号"), Arrays.asList(
                added.getId(), added.getRealname(), added.getPhone(), added.getRegion(), added.getAddress()));

        // The JSON round trip gives the screen a separate copy of the first entry, so the backend
        // entry changes only through the save.
        AddressBook sent = JSON.parseObject(JSON.toJSONString(backend.addressBooks.get("10001").get(0)), AddressBook.class);
        EditAddressBookActivity update = start(EditAddressBookActivity.class,
                new Intent(app, EditAddressBookActivity.class).putExtra("addressBook", sent));
        ((EditText) update.findViewById(R.id.address_edit)).setText("泉秀路99号");
        update.findViewById(R.id.save_address_book).performClick();
        waitFor(update::isFinishing);
        // The update replaces entry 20004 in place: the count stays 3 and index 0 keeps its id.
        assertEquals(3, backend.addressBooks.get("10001").size());
        assertEquals("泉秀路99号", backend.addressBooks.get("10001").get(0).getAddress());
        assertEquals(20004L, backend.addressBooks.get("10001").get(0).getId());
    }

    /** 定位 reverse-geocodes the fix and a chosen POI fills region and address. */
    @Test
    public void locateFillsRegionAndAddressFromChosenPoi() throws Exception {
        loginDemo();
        // Permissions and a last known fix at 24.9,118.6 are set before the screen starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(24.9);
        fix.setLongitude(118.6);
        fix.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        EditAddressBookActivity edit = start(EditAddressBookActivity.class, new Intent(app, EditAddressBookActivity.class));
        Field field = EditAddressBookActivity.class.getDeclaredField("geoCoder");
        field.setAccessible(true);
        // Scripted after start but before the location button is pressed, so the lookup that press
        // triggers gets these two entries.
        shadowOf(((GeoCoder) field.get(edit)).getGeocoder()).setFromLocation(Arrays.asList(
                address("泉秀路", "福建省泉州市丰泽区泉秀路"), address("丰泽广场", "福建省泉州市丰泽区田安南路")));

        edit.findViewById(R.id.location).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        // The expected region is admin area, locality and sub-locality joined by spaces; the
        // expected address is the chosen line without its "福建省泉州市丰泽区" prefix plus the feature
        // name, "田安南路" + "丰泽广场".
        clickRow(sheet.getWindow().getDecorView(), "丰泽广场");
        assertEquals("福建省 泉州市 丰泽区", ((EditText) edit.findViewById(R.id.region_edit)).getText().toString());
        assertEquals("田安南路丰泽广场", ((EditText) edit.findViewById(R.id.address_edit)).getText().toString());
    }

    /**
     * Both entries share region and position and differ only in feature name and address line.
     */
    private static Address address(String feature, String line) {
        Address address = new Address(Locale.CHINA);
        address.setAdminArea("福建省");
        address.setLocality("泉州市");
        address.setSubLocality("丰泽区");
        address.setFeatureName(feature);
        address.setAddressLine(0, line);
        address.setLatitude(24.9);
        address.setLongitude(118.6);
        return address;
    }

    private static boolean updatePrompted() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // String.valueOf turns a null title into "null", so a dialog without a title never
        // matches.
        return dialog != null && dialog.isShowing() && "新版本更新".equals(String.valueOf(shadowOf(dialog).getTitle()));
    }

    /** About shows name and version; check update answers, asks for storage, downloads and refuses the unsigned apk. */
    @Test
    public void aboutChecksUpdateAndRefusesUnsignedApk() {
        AboutActivity about = start(AboutActivity.class, new Intent(app, AboutActivity.class));
        assertEquals("找查查 1.0", ((TextView) about.findViewById(R.id.about_app_ver_tv)).getText().toString());
        // versionCode 1 gets the up-to-date toast; raising it to 2 brings the prompt, whose
        // message is the backend's update content.
        backend.version.setVersionCode(1);
        about.findViewById(R.id.about_app_check_update_bt).performClick();
        waitForToast("已经是最新版本");

        backend.version.setVersionCode(2);
        about.findViewById(R.id.about_app_check_update_bt).performClick();
        waitFor(MineTest::updatePrompted);
        assertEquals(backend.version.getUpdateContent(), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Without storage permission, confirming shows the refusal toast and requests
        // WRITE_EXTERNAL_STORAGE.
        confirm();
        assertEquals("您之前拒绝了找查查的存储应用权限，导致无法下载更新，请到应用设置开启后再操作", ShadowToast.getTextOfLatestToast());
        assertTrue(Arrays.asList(shadowOf(about).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));

        // Once granted, confirming downloads: the progress dialog ends at 100 and is closed, the
        // check-failure toast appears, and neither apk file stays in the download directory.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        about.findViewById(R.id.about_app_check_update_bt).performClick();
        waitFor(MineTest::updatePrompted);
        confirm();
        waitForToast("安装包校验失败");
        // get() throws if no AppUpdateDialog was ever shown.
        Dialog progress = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AppUpdateDialog).findFirst().get();
        assertFalse(progress.isShowing());
        assertEquals(100, ((NumberProgressBar) progress.findViewById(R.id.update_progress)).getProgress());
        String directory = FileUtil.getAppDownloadDirectory(about);
        assertFalse(new File(directory, "app_install_2.apk").exists());
        assertFalse(new File(directory, "app_2.apk").exists());
    }
}
