/*
 * Robolectric tests for the device-order screens: the per-device order list, the add-order flow
 * through the address book and its editor, the order detail with its operations dialog, and the
 * sent and received pages of the main screen's orders tab. Each test logs in with loginDemo and
 * starts activities with intents that carry JSON copies of records from the inherited backend
 * lists. It waits with waitFor for asynchronously loaded text before asserting. Launches are
 * checked through started, which yields the intent an activity sent, and choices are made in the
 * latest shown dialog. After a save, the tests assert on those same backend lists.
 */
package com.iot.logisticstrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.iot.logisticstrack.activity.AddDeviceOrderActivity;
import com.iot.logisticstrack.activity.AddressBookActivity;
import com.iot.logisticstrack.activity.DeviceOrderActivity;
import com.iot.logisticstrack.activity.DeviceOrderDetailActivity;
import com.iot.logisticstrack.activity.EditAddressBookActivity;
import com.iot.logisticstrack.activity.MainActivity;
import com.iot.logisticstrack.activity.OrderTrackActivity;
import com.iot.logisticstrack.enums.DeviceOrderStatus;
import com.iot.logisticstrack.fragment.MainOrderFragment;
import com.iot.logisticstrack.fragment.MineReceiveFragment;
import com.iot.logisticstrack.fragment.MineSendFragment;
import com.iot.logisticstrack.obj.AddressBook;
import com.iot.logisticstrack.obj.DeviceInfo;
import com.iot.logisticstrack.obj.DeviceOrder;
import com.iot.logisticstrack.obj.UserDevice;
import com.iot.logisticstrack.util.DateUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public class OrderTest extends AppTestSupport {

    /**
     * MAC of the device whose order list is opened; the add-order intent must carry it back, and
     * the row test moves a third order onto it.
     */
    private static final String MAC_01 = "A0:B1:C2:D3:E4:01";

    /**
     * Builds the device passed to the list screen under uid 10001. Its info is the first backend
     * device's info, round-tripped through fastjson, so the intent carries a new object rather
     * than the backend's own.
     */
    private UserDevice device01() {
        UserDevice device = new UserDevice();
        device.setUid("10001");
        device.setDeviceMac(MAC_01);
        device.setDeviceInfo(JSON.parseObject(JSON.toJSONString(backend.devices.get(0).info), DeviceInfo.class));
        return device;
    }

    /**
     * Returns a fastjson copy of the backend order with this id, so a screen changing its extra
     * leaves backend.orders untouched; get() throws NoSuchElementException when no order has the
     * id.
     */
    private DeviceOrder order(String id) {
        DeviceOrder order = backend.orders.stream().filter(o -> o.getId().equals(id)).findFirst().get();
        return JSON.parseObject(JSON.toJSONString(order), DeviceOrder.class);
    }

    /**
     * Returns once the recycler shows any text, that is after the first load; tests that need an
     * exact row count still wait for it themselves.
     */
    private DeviceOrderActivity orderList() {
        DeviceOrderActivity activity = start(DeviceOrderActivity.class,
                new Intent(app, DeviceOrderActivity.class).putExtra("userDevice", device01()));
        waitFor(() -> texts(activity.findViewById(R.id.recycler_view)).size() > 0);
        return activity;
    }

    /**
     * fromSender becomes the fromOrderSender extra, which the operations test shows decides
     * whether 订单取消 is offered; waiting for the receiver field means the detail is filled before
     * operations are opened.
     */
    private DeviceOrderDetailActivity detail(String id, boolean fromSender) {
        DeviceOrderDetailActivity activity = start(DeviceOrderDetailActivity.class, new Intent(app, DeviceOrderDetailActivity.class)
                .putExtra("deviceOrder", order(id)).putExtra("fromOrderSender", fromSender));
        waitFor(() -> text(activity, R.id.item_to_name_and_phone).length() > 0);
        return activity;
    }

    /**
     * Measures and lays out the list at 1080 px wide and at most 1920 px high, so RecyclerView
     * creates child views for the rows that fit; without such a pass the child count stays 0 here.
     */
    private static List<View> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return IntStream.range(0, list.getChildCount()).mapToObj(list::getChildAt).collect(Collectors.toList());
    }

    /**
     * Decor view of the most recently shown dialog; after several dialogs it always reads the
     * newest one.
     */
    private static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /**
     * Opens a new operations dialog and returns its row texts in on-screen order, which lets the
     * rule test compare whole lists; the dialog stays open for a following clickRow.
     */
    private static List<String> operations(Activity activity) {
        activity.findViewById(R.id.order_operation_bt).performClick();
        RecyclerView list = findList(dialog());
        rows(list);
        return texts(list);
    }

    /**
     * Asserts that the last started intent targets the given activity and carries a DeviceOrder
     * extra with this id, then returns it for further extra checks.
     */
    private static Intent startedWith(Activity activity, Class<?> type, String orderId) {
        Intent intent = started(activity);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        assertEquals(orderId, ((DeviceOrder) intent.getSerializableExtra("deviceOrder")).getId());
        return intent;
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** A device's orders listed; add-order menu; an order offers 订单详情 and 订单轨迹. */
    @Test
    public void deviceOrdersListedAndOffered() {
        loginDemo();
        DeviceOrderActivity activity = orderList();
        // The title embeds the device name from the device info.
        assertEquals("设备【冷链箱一号】订单", activity.toolbar.getTitle().toString());
        List<String> shown = texts(activity.findViewById(R.id.recycler_view));
        // An empty remark is shown as 备注：暂无备注; 文件资料 belongs to another device and must not be
        // listed.
        assertTrue(shown.containsAll(Arrays.asList("疫苗冷藏箱", "备注：全程保持2~8℃", "生鲜水果", "备注：暂无备注")));
        assertFalse(shown.contains("文件资料"));

        // performIdentifierAction runs the menu item as a tap would.
        activity.toolbar.getMenu().performIdentifierAction(R.id.menu_add_order, 0);
        Intent add = started(activity);
        assertEquals(AddDeviceOrderActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(MAC_01, ((UserDevice) add.getSerializableExtra("userDevice")).getDeviceMac());

        // A row click opens the operation dialog; detail opened from a device's list counts as the
        // sender's view, hence fromOrderSender is true.
        clickRow(activity.findViewById(R.id.recycler_view), "疫苗冷藏箱");
        assertTrue(texts(dialog()).containsAll(Arrays.asList("设备订单操作", "订单详情", "订单轨迹")));
        clickRow(dialog(), "订单详情");
        Intent detail = startedWith(activity, DeviceOrderDetailActivity.class, "DO20001");
        assertTrue(detail.getBooleanExtra("fromOrderSender", false));

        // The row is clicked again so that dialog() returns a fresh operations dialog for 订单轨迹.
        clickRow(activity.findViewById(R.id.recycler_view), "疫苗冷藏箱");
        clickRow(dialog(), "订单轨迹");
        startedWith(activity, OrderTrackActivity.class, "DO20001");
    }

    /** Sender from the address book, receiver from the editor, goods name checked, order saved and listed. */
    @Test
    public void addOrderSavesItAndTheListReloads() {
        loginDemo();
        DeviceOrderActivity list = orderList();
        list.toolbar.getMenu().performIdentifierAction(R.id.menu_add_order, 0);
        // The add screen starts from the very intent the menu sent, so it gets the device the list
        // passed.
        AddDeviceOrderActivity add = start(AddDeviceOrderActivity.class, started(list));
        add.findViewById(R.id.save_device_order).performClick();
        // With nothing filled in, the sender address is the first field reported missing.
        assertEquals("出发地信息不能为空", ShadowToast.getTextOfLatestToast());

        add.findViewById(R.id.item_from_address_selection).performClick();
        Intent pick = started(add);
        // The address book is opened in selection mode, so clicking an entry returns it to the add
        // screen as sender.
        assertTrue(pick.getBooleanExtra("addressSelection", false));
        AddressBookActivity book = start(AddressBookActivity.class, pick);
        clickRow(book.getWindow().getDecorView(), "演示用户(13800138000)");

        add.findViewById(R.id.item_to_root).performClick();
        // Tapping the receiver block opens the address editor, whose saved entry becomes the
        // receiver.
        EditAddressBookActivity editor = start(EditAddressBookActivity.class, started(add));
        ((EditText) editor.findViewById(R.id.real_name_edit)).setText("王五");
        ((EditText) editor.findViewById(R.id.phone_number_edit)).setText("13700137000");
        ((EditText) editor.findViewById(R.id.region_edit)).setText("福建省 厦门市 湖里区");
        ((EditText) editor.findViewById(R.id.address_edit)).setText("江头北路 8号");
        editor.findViewById(R.id.save_address_book).performClick();
        // Saving goes through the server; after the editor finishes, the new entry is the last one
        // stored for uid 10001.
        waitFor(editor::isFinishing);
        List<AddressBook> saved = backend.addressBooks.get("10001");
        assertEquals("王五", saved.get(saved.size() - 1).getRealname());

        assertEquals(Arrays.asList("演示用户(13800138000)", "福建省泉州市丰泽区泉秀路88号"), texts(add.findViewById(R.id.item_from_info_root)));
        // Region and street are joined without spaces for display: 福建省 厦门市 湖里区 with 江头北路 8号 shows
        // as 福建省厦门市湖里区江头北路8号.
        assertEquals(Arrays.asList("王五(13700137000)", "福建省厦门市湖里区江头北路8号"), texts(add.findViewById(R.id.item_to_info_root)));
        add.findViewById(R.id.save_device_order).performClick();
        // With both addresses set, the goods name is the next missing field.
        assertEquals("物品名称不能为空", ShadowToast.getTextOfLatestToast());

        ((EditText) add.findViewById(R.id.goods_name_edit)).setText("医疗器械");
        add.findViewById(R.id.save_device_order).performClick();
        waitFor(add::isFinishing);
        // The new order is appended last, in ORDER status, storing the receiver's phone and the
        // logged-in uid as sender.
        DeviceOrder created = backend.orders.get(backend.orders.size() - 1);
        assertEquals("医疗器械", created.getGoodsName());
        assertEquals(DeviceOrderStatus.ORDER.getStatus(), created.getStatus());
        assertEquals("13700137000", created.getReceiver());
        assertEquals("10001", created.getSenderUid());
        // The list screen still open beneath reloads after the add screen closes and shows the new
        // goods.
        waitFor(() -> texts(list.findViewById(R.id.recycler_view)).contains("医疗器械"));
    }

    /** Detail from the server; 订单分享 toasts; 确认到货 completes the order on the server and closes. */
    @Test
    public void orderDetailShownAndArrivalConfirmed() {
        loginDemo();
        DeviceOrderDetailActivity activity = detail("DO20001", true);
        // The sender block comes before the receiver block; 进行中 is the label for this order's
        // status.
        assertTrue(texts(activity.getWindow().getDecorView()).containsAll(Arrays.asList("订单编号：DO20001", "订单状态：进行中",
                "演示用户(13800138000)", "福建省泉州市丰泽区泉秀路88号", "李四(13900139000)", "福建省厦门市思明区湖滨南路100号")));

        // Each operations call clicks the button again, so each choice is made in a new dialog.
        operations(activity);
        clickRow(dialog(), "订单分享");
        assertEquals("功能暂未实现，敬请期待", ShadowToast.getTextOfLatestToast());

        operations(activity);
        clickRow(dialog(), "确认到货");
        waitFor(activity::isFinishing);
        // DO20001 is the first backend order, so index 0 shows the server-side status change.
        assertEquals(DeviceOrderStatus.COMPLETE.getStatus(), backend.orders.get(0).getStatus());
    }

    /** 订单取消 by the sender cancels the order on the server and closes. */
    @Test
    public void senderCancelsOrder() {
        loginDemo();
        DeviceOrderDetailActivity activity = detail("DO20001", true);
        operations(activity);
        clickRow(dialog(), "订单取消");
        waitFor(activity::isFinishing);
        // As with arrival, but the stored status becomes CANCEL.
        assertEquals(DeviceOrderStatus.CANCEL.getStatus(), backend.orders.get(0).getStatus());
    }

    /** The 订单 tab lists orders I sent and orders sent to my phone; an order opens detail or track. */
    @Test
    public void myOrdersSentAndReceived() {
        loginDemo();
        MainActivity activity = start(MainActivity.class, new Intent(app, MainActivity.class));
        ((TabLayout) activity.findViewById(R.id.main_tab_layout)).getTabAt(1).select();
        waitFor(() -> activity.findViewById(R.id.view_pager) != null);
        Fragment orders = child(activity.getSupportFragmentManager().getFragments(), MainOrderFragment.class);
        // The orders fragment holds two child pages, sent and received, which must both exist
        // before their views are read.
        waitFor(() -> orders.getChildFragmentManager().getFragments().size() == 2);
        View send = child(orders.getChildFragmentManager().getFragments(), MineSendFragment.class).getView();
        View receive = child(orders.getChildFragmentManager().getFragments(), MineReceiveFragment.class).getView();
        // The sent page lists orders sent by the user, the received page those addressed to the
        // user's phone; no goods may appear on the wrong page.
        waitFor(() -> texts(send).contains("生鲜水果") && texts(receive).contains("文件资料"));
        assertFalse(texts(send).contains("文件资料") || texts(receive).contains("疫苗冷藏箱"));

        clickRow(send, "疫苗冷藏箱");
        clickRow(dialog(), "订单详情");
        Intent detail = startedWith(activity, DeviceOrderDetailActivity.class, "DO20001");
        assertTrue(detail.getBooleanExtra("fromOrderSender", false));

        ((TabLayout) orders.getView().findViewById(R.id.tab_layout)).getTabAt(1).select();
        clickRow(receive, "文件资料");
        clickRow(dialog(), "订单轨迹");
        startedWith(activity, OrderTrackActivity.class, "DO20003");

        // The page's view is made again while the fragment stays: it lists the orders again.
        Fragment sent = child(orders.getChildFragmentManager().getFragments(), MineSendFragment.class);
        // commitNow runs detach and attach at once, so the page's view is destroyed and built
        // again before the wait.
        orders.getChildFragmentManager().beginTransaction().detach(sent).commitNow();
        orders.getChildFragmentManager().beginTransaction().attach(sent).commitNow();
        waitFor(() -> texts(sent.getView()).contains("生鲜水果"));
    }

    /** Rule (jobs 12, 13): operations by status and role: sender may cancel, receiver may not, finished orders only share. */
    @Test
    public void orderOperationsDependOnStatusAndSender() {
        loginDemo();
        // A running order seen by its sender offers arrival, cancel and share, in this order.
        assertEquals(Arrays.asList("确认到货", "订单取消", "订单分享"), operations(detail("DO20001", true)));
        // The same kind of order seen by its receiver offers no cancel.
        assertEquals(Arrays.asList("确认到货", "订单分享"), operations(detail("DO20003", false)));
        // A finished order offers only sharing, even to its sender.
        assertEquals(Collections.singletonList("订单分享"), operations(detail("DO20002", true)));
    }

    /** Rule (jobs 9, 13): order rows show the status icon, the remark or 暂无备注, and the creation time. */
    @Test
    public void orderRowsShowStatusIconRemarkAndTime() {
        loginDemo();
        // The third backend order is moved onto device01 and cancelled before the list starts, so
        // one list shows processing, complete and cancelled rows.
        DeviceOrder moved = backend.orders.get(2);
        moved.setDeviceMac(MAC_01);
        moved.setStatus(DeviceOrderStatus.CANCEL.getStatus());
        DeviceOrderActivity activity = orderList();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        waitFor(() -> rows(list).size() == 3);
        // Icons and remarks are indexed like backend.orders, so index 0 is the processing order, 1
        // the complete one and 2 the cancelled one.
        int[] icons = {R.drawable.ic_order_processing, R.drawable.ic_order_complete, R.drawable.ic_order_cancel};
        String[] remarks = {"备注：全程保持2~8℃", "备注：暂无备注", "备注：请当面签收"};
        for (View row : rows(list)) {
            String goods = text(row, R.id.item_goods_name);
            // The index comes from each row's goods name, so the row order on screen is not
            // asserted.
            int i = "疫苗冷藏箱".equals(goods) ? 0 : "生鲜水果".equals(goods) ? 1 : 2;
            // getCreatedFromResId tells which drawable resource the icon background was created
            // from.
            assertEquals(goods, icons[i], shadowOf(row.findViewById(R.id.item_order_icon).getBackground()).getCreatedFromResId());
            assertEquals(remarks[i], text(row, R.id.item_order_remark));
            // The time text must match DateUtils formatting of the createDate of the backend order
            // with the same index.
            assertEquals(DateUtils.date2String(backend.orders.get(i).getCreateDate()), text(row, R.id.item_order_time));
        }
    }

    /**
     * First fragment of the given type; get() throws when none is present, so callers wait for the
     * fragments first.
     */
    private static Fragment child(List<Fragment> fragments, Class<?> type) {
        return fragments.stream().filter(type::isInstance).findFirst().get();
    }

    /**
     * Text of the TextView with this id under the view; a missing id fails with a
     * NullPointerException.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
