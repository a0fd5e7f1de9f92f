/*
 * Tests rules used across screens: the toasts and callbacks CustomListener gives for failed and
 * cancelled requests, that a recreated activity stops its request queue threads, the single-choice
 * dialog, mobile number checking, request signatures and DateUtils day bounds. The network tests
 * use local ServerSocket endpoints, so the test decides when a reply comes or whether one comes at
 * all. Callbacks append to results, which each test checks in full at the end.
 */
package com.iot.logisticstrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.RadioButton;

import com.chad.library.adapter.base.BaseViewHolder;
import com.duowan.mobile.netroid.DefaultRetryPolicy;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.RequestQueue;
import com.duowan.mobile.netroid.request.StringRequest;
import com.iot.logisticstrack.activity.AddressBookActivity;
import com.iot.logisticstrack.dialog.AbstractSingleListDialog;
import com.iot.logisticstrack.http.CustomListener;
import com.iot.logisticstrack.http.HttpHelper;
import com.iot.logisticstrack.http.HttpSignVerify;
import com.iot.logisticstrack.http.LogisticsConstant;
import com.iot.logisticstrack.util.DateUtils;
import com.iot.logisticstrack.util.StringUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

public class RulesTest extends AppTestSupport {

    /**
     * Success appends the response body, onFinish appends finish; JUnit builds a new instance per
     * test, so each test starts with an empty list.
     */
    private final List<String> results = new java.util.ArrayList<>();

    /**
     * Both callbacks record into results, so a test sees whether a body arrived and how many
     * requests finished; the cancel test passes dialog as true.
     */
    private CustomListener<String> listener(Activity activity, RequestQueue queue, boolean dialog) {
        return new CustomListener<String>(activity, queue, "tag", dialog, null) {
            @Override
            public void onSuccess(String response) {
                results.add(response);
            }

            @Override
            public void onFinish() {
                // The base onFinish still runs before finish is recorded.
                super.onFinish();
                results.add("finish");
            }
        };
    }

    /** No connection, timeout and other errors toast their texts. */
    @Test
    public void requestErrorsToastTheirTexts() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RequestQueue queue = ZhaoChaChaApp.getInstance().getRequestQueue();
        // Nothing listens on port 1 of localhost, so the connection fails and the no-connection
        // text is toasted.
        HttpHelper.postRequest(queue, "http://127.0.0.1:1/none.json", new HashMap<>(), listener(activity, queue, false), "tag");
        waitForToast("当前通信失败，请检查网络是否正常！");

        // A path missing from the app's base server answers 404, toasted as HTTP 404.
        HttpHelper.postRequest(queue, LogisticsConstant.getBaseHttp() + "/none.json", new HashMap<>(), listener(activity, queue, false), "tag");
        waitForToast("HTTP 404");
        // An error with no message falls back to the generic failure text.
        listener(activity, queue, false).onError(new NetroidError((String) null));
        assertEquals("抱歉，请求失败哎，重试下吧！", ShadowToast.getTextOfLatestToast());

        // The socket accepts connections but never answers; a 300 ms timeout with no retries then
        // gives the timeout toast.
        try (ServerSocket silent = new ServerSocket(0)) {
            StringRequest request = new StringRequest("http://127.0.0.1:" + silent.getLocalPort() + "/", listener(activity, queue, false));
            request.setRetryPolicy(new DefaultRetryPolicy(300, 0, 1f));
            queue.add(request);
            waitForToast("抱歉，网络连接超时哦！");
        }
        // Three finishes: the refused, 404 and timed-out requests each end in onFinish and none
        // reaches onSuccess, while the direct onError call adds nothing.
        assertEquals(Arrays.asList("finish", "finish", "finish"), results);
    }

    /** Cancelling the loading dialog cancels the requests with its tag: no result arrives. */
    @Test
    public void cancellingTheLoadingDialogCancelsTheRequest() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RequestQueue queue = ZhaoChaChaApp.getInstance().getRequestQueue();
        // cancelled holds the server's reply until the dialog has been cancelled; answered marks
        // that the reply was written and the socket closed.
        CountDownLatch cancelled = new CountDownLatch(1);
        CountDownLatch answered = new CountDownLatch(1);
        Dialog loading;
        try (ServerSocket server = new ServerSocket(0)) {
            new Thread(() -> {
                try (Socket socket = server.accept()) {
                    cancelled.await();
                    OutputStream out = socket.getOutputStream();
                    // A complete response with a 2-byte body, so only cancellation can keep it
                    // from reaching onSuccess.
                    out.write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\nConnection: close\r\n\r\nok".getBytes(StandardCharsets.UTF_8));
                    out.flush();
                    Thread.sleep(200);
                } catch (Exception ignored) {
                } finally {
                    answered.countDown();
                }
            }).start();
            CustomListener<String> listener = listener(activity, queue, true);
            HttpHelper.postRequest(queue, "http://127.0.0.1:" + server.getLocalPort() + "/", new HashMap<>(), listener, "tag");
            loading = listener.initProgressDialog();
            waitFor(loading::isShowing);
            // Cancelling the dialog must cancel the queue's requests tagged tag, so the reply
            // released afterwards is dropped.
            loading.cancel();
            waitFor(() -> true);
            cancelled.countDown();
            waitFor(() -> answered.getCount() == 0);
            waitFor(() -> true);
        }
        assertFalse(loading.isShowing());
        // Neither the body nor finish is recorded: the cancelled request reaches no callback.
        assertEquals(Arrays.asList(), results);
    }

    /** An activity destroyed without finishing, as on rotation, stops its request queue's threads. */
    @Test
    public void recreatedActivityStopsItsRequestQueue() throws Exception {
        loginDemo();
        // netroid threads already running, so only the threads the new activity's queue starts are
        // counted.
        Set<Thread> before = netroidThreads();
        ActivityController<AddressBookActivity> controller = Robolectric.buildActivity(AddressBookActivity.class).setup();
        waitFor(() -> texts(controller.get().getWindow().getDecorView()).contains("李四(13900139000)"));
        Set<Thread> queue = netroidThreads();
        queue.removeAll(before);
        // The activity's queue started four netroid threads.
        assertEquals(4, queue.size());
        // recreate destroys the activity without finishing it; each of those four threads must
        // have ended within 2 s.
        controller.recreate();
        for (Thread thread : queue) {
            thread.join(2000);
            assertFalse(thread.isAlive());
        }
    }

    private static Set<Thread> netroidThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("netroid-"))
                .collect(Collectors.toSet());
    }

    /** The single-choice dialog checks the chosen row, moves the check and reports it on 确定. */
    @Test
    public void singleChoiceDialogReportsTheCheckedItem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> data = Arrays.asList("一", "二", "三");
        // Two rounds: one with row 1 preselected, one with no selection, given as -1.
        for (int choose : new int[]{1, -1}) {
            AbstractSingleListDialog<String> dialog = new AbstractSingleListDialog<String>(activity, "选择", data, choose,
                    new AbstractSingleListDialog.SingleListListener<String>() {
                        @Override
                        public void convert(BaseViewHolder helper, String item) {
                            helper.setText(R.id.item_title, item);
                        }

                        @Override
                        public void onSelectItem(int pos, String item) {
                            results.add(pos + item);
                        }
                    }) {
            };
            dialog.show();
            // Clicking 三 moves the single check off 二; 取消 closes without reporting, and reopening
            // keeps the moved check, as the final result shows.
            if (choose == 1) {
                assertTrue(checked(dialog, "二"));
                clickRow(dialog.getWindow().getDecorView(), "三");
                assertTrue(checked(dialog, "三"));
                assertFalse(checked(dialog, "二"));
                dialog.findViewById(R.id.cancel_bt).performClick();
                assertTrue(results.isEmpty());
                dialog.show();
            }
            // 确定 closes the dialog; in the -1 round nothing is checked and nothing is reported.
            dialog.findViewById(R.id.sure_bt).performClick();
            assertFalse(dialog.isShowing());
        }
        // Only the first round reports: position 2 with item 三.
        assertEquals(Arrays.asList("2三"), results);
    }

    /**
     * Waits for all three rows, then returns the radio state of the row holding the text; fails
     * with that text when no row matches.
     */
    private static boolean checked(Dialog dialog, String text) {
        android.support.v7.widget.RecyclerView list = findList(dialog.getWindow().getDecorView());
        waitFor(() -> list.getChildCount() == 3);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return ((RadioButton) list.getChildAt(i).findViewById(R.id.single)).isChecked();
            }
        }
        throw new AssertionError(text);
    }

    /** The mainland mobile rule behind login, SMS, registration and device authorization. */
    @Test
    public void checkMobileAcceptsOnlyMainlandMobileNumbers() {
        // Each bad value breaks one rule: a second digit of 2, ten digits, twelve digits, a
        // letter, empty, or null.
        assertTrue(StringUtil.checkMobile("13800138000"));
        assertTrue(StringUtil.checkMobile("19912345678"));
        for (String bad : new String[]{"12800138000", "1380013800", "138001380001", "1380013800a", "", null}) {
            assertFalse(bad, StringUtil.checkMobile(bad));
        }
    }

    /** The request signature covers every non-empty parameter but itself, in any order. */
    @Test
    public void signatureChangesWithAnyParameter() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", "10001");
        params.put("deviceMac", "A0:B1:C2:D3:E4:01");
        // Signature over uid and deviceMac alone.
        String signature = HttpSignVerify.buildSignature(HttpSignVerify.paraFilter(params));
        params.put("remark", "");
        params.put("signature", signature);
        // Adding an empty remark and the signature itself leaves the signature unchanged, so
        // paraFilter drops both.
        assertEquals(signature, HttpSignVerify.buildSignature(HttpSignVerify.paraFilter(params)));
        params.put("uid", "10002");
        // A changed value gives a different signature.
        assertNotEquals(signature, HttpSignVerify.buildSignature(HttpSignVerify.paraFilter(params)));
    }

    /** The day bounds the order track asks for: from 00:00:00.000 to 23:59:59.999 of the same day. */
    @Test
    public void dayBoundsCoverTheWholeDay() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        // The first, a middle and the last millisecond of one day all map to that day's bounds.
        for (String time : new String[]{"2026-12-18 00:00:00.000", "2026-12-18 13:41:07.250", "2026-12-18 23:59:59.999"}) {
            Date date = format.parse(time);
            assertEquals("2026-12-18 00:00:00.000", format.format(DateUtils.clearTime(date)));
            assertEquals("2026-12-18 23:59:59.999", format.format(DateUtils.endTime(date)));
        }
    }
}
