/*
 * Lists the users authorized on one device and lets them be added, given a remark, or removed. The
 * device comes in as a serialized UserDevice extra; if it is missing, the screen closes at once.
 * Pull-to-refresh calls loadDeviceHandle, which posts the device MAC and replaces the adapter's
 * list with the parsed users. Tapping a row opens an operation menu that leads to the remark or
 * delete dialogs, and the toolbar menu opens the add dialog. Each request edits the shared adapter
 * list in place on success, then in onFinish decides whether the empty view or the list is shown.
 */
package com.iot.logisticstrack.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.duowan.mobile.netroid.RequestQueue;
import com.hjq.toast.ToastUtils;
import com.iot.logisticstrack.R;
import com.iot.logisticstrack.constants.IntentExtra;
import com.iot.logisticstrack.dialog.StringListDialog;
import com.iot.logisticstrack.enums.HttpResponse;
import com.iot.logisticstrack.enums.RoleLevel;
import com.iot.logisticstrack.http.CustomListener;
import com.iot.logisticstrack.http.HttpHelper;
import com.iot.logisticstrack.http.LogisticsConstant;
import com.iot.logisticstrack.obj.ApiResult;
import com.iot.logisticstrack.obj.DeviceUser;
import com.iot.logisticstrack.obj.ResponseResult;
import com.iot.logisticstrack.obj.UserDevice;
import com.iot.logisticstrack.util.KeyBoardUtil;
import com.iot.logisticstrack.util.PhoneUtils;
import com.iot.logisticstrack.util.StringUtil;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import ezy.ui.layout.LoadingLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设备授权管理界面
 *
 */

public class DeviceAuthorizeManageActivity extends ToolBaseActivity implements View.OnClickListener,
        Toolbar.OnMenuItemClickListener, BaseQuickAdapter.OnItemClickListener, OnRefreshListener {

    /**
     * Each request passes its tag both to its CustomListener and to HttpHelper.postRequest, so the
     * two always use the same tag for that kind of request.
     */
    private String REQUESTS_DEVICE_USERS_TAG = "requestsDeviceUsers";
    private String REQUESTS_MODIFY_USER_REMARK_TAG = "requestsModifyUserRemark";
    private String REQUESTS_ADD_DEVICE_USER_TAG = "requestsAddDeviceUser";
    private String REQUESTS_DELETE_DEVICE_USER_TAG = "requestsDeleteDeviceUser";

    /**
     * These labels fill the operation menu and are also compared by equals in its click handler,
     * so the menu text and the dispatch stay in step.
     */
    private static final String USER_INFO = "用户信息";
    private static final String USER_REMARK = "用户备注";
    private static final String DELETE_USER = "删除用户";

    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private DeviceUserAdapter deviceUserAdapter;
    private LoadingLayout loadingLayout;
    private final Runnable refreshRunnable = () -> finishRefreshUIHandle();

    /**
     * The device whose users are managed. Every request reads its MAC, and the add, remark and
     * delete requests also send its uid as creatorUid.
     */
    private UserDevice userDevice;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the extra is absent, only finish() runs and no view is looked up. No later method
        // may be reached in that case, since refreshLayout, the adapter and userDevice stay null.
        Serializable serializable = getIntent().getSerializableExtra(IntentExtra.EXTRA_KEY_USER_DEVICE);
        if (serializable == null) {
            finish();
        } else {
            userDevice = (UserDevice) serializable;

            toolbar.inflateMenu(R.menu.menu_device_authorize);
            toolbar.setOnMenuItemClickListener(this);

            refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
            refreshLayout.setRefreshHeader(new ClassicsHeader(this)
                    .setSpinnerStyle(SpinnerStyle.FixedBehind)
                    .setPrimaryColorId(R.color.colorPrimary)
                    .setAccentColorId(android.R.color.white));
            refreshLayout.setOnRefreshListener(this);

            recyclerView = findViewById(R.id.recycler_view);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            deviceUserAdapter = new DeviceUserAdapter();
            recyclerView.setAdapter(deviceUserAdapter);

            loadingLayout = findViewById(R.id.loading);

            // autoRefresh fires onRefresh, so the first load happens without the user pulling.
            refreshLayout.autoRefresh();

            deviceUserAdapter.setOnItemClickListener(this);
        }
    }

    @Override
    public int getLayout() {
        return R.layout.activity_device_authorize_manage;
    }

    @Override
    public String getToolBarTitleText() {
        return "设备授权管理";
    }

    /**
     * Called when any request finishes and by the delayed fallback in onRefresh. The list alone
     * decides between the empty and content views. For example, deleting the last user leaves zero
     * items and shows the empty view.
     */
    private void finishRefreshUIHandle() {
        if (deviceUserAdapter.getData().isEmpty()) {
            loadingLayout.showEmpty();
        } else {
            loadingLayout.showContent();
        }
        refreshLayout.finishRefresh();
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // The full loading view appears only on a first or empty load. A refresh over an existing
        // list keeps the rows visible under the pull header.
        if (deviceUserAdapter.getItemCount() == 0) {
            loadingLayout.showLoading();
        }

        // After 8000 ms this runs finishRefreshUIHandle even if no response has arrived, so the
        // refresh header and loading view cannot stay up without end. If the response comes first,
        // it simply runs a second time on the same data. A new refresh drops the earlier timeout.
        loadingLayout.removeCallbacks(refreshRunnable);
        loadingLayout.postDelayed(refreshRunnable, 8000);

        loadDeviceHandle();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_add_device_user:
                showAddUserDialog();
                break;
        }
        return false;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The position comes from the adapter, so getItem returns the same DeviceUser object held
        // in its list. The remark and delete handlers later edit that object and that list in
        // place.
        DeviceUser deviceUser = deviceUserAdapter.getItem(position);
        showDeviceOperationDialog(deviceUser);
    }

    private void showDeviceOperationDialog(DeviceUser deviceUser) {
        List<String> items = new ArrayList<>();
        items.add(USER_INFO);
        items.add(USER_REMARK);
        items.add(DELETE_USER);

        // The anonymous subclass keeps deviceUser from the enclosing call, so each menu acts on
        // the row that was tapped.
        StringListDialog stringListDialog = new StringListDialog(this, "用户操作", items) {
            @Override
            public void onItemClick(int position, String item) {
                if (item.equals(USER_INFO)) {
                    Intent intent = new Intent(DeviceAuthorizeManageActivity.this, PersonalCenterActivity.class);
                    intent.putExtra("uid", deviceUser.getUid());
                    startActivity(intent);
                } else if (item.equals(USER_REMARK)) {
                    showUserRemarkDialog(deviceUser);
                } else if (item.equals(DELETE_USER)) {
                    showDeleteUserDialog(deviceUser);
                }
            }
        };
        stringListDialog.setCanceledOnTouchOutside(true);
        stringListDialog.show();
    }

    private void showAddUserDialog() {
        View layout = getLayoutInflater().inflate(R.layout.item_edit_underline, null);
        EditText editText = layout.findViewById(R.id.common_edit);

        AlertDialog.Builder addUserDialog = new AlertDialog.Builder(this);
        addUserDialog.setTitle("添加设备用户");
        addUserDialog.setView(layout);
        // The keyboard is closed before the input is read. The number is checked only on the
        // client with PhoneUtils. An invalid entry shows a toast and sends nothing, and the dialog
        // still closes.
        addUserDialog.setPositiveButton("添加", (dialog, which) -> {
            KeyBoardUtil.closeKeyBoard(this, editText);

            String phone = editText.getText().toString();
            if (!PhoneUtils.isPhoneNumber(phone)) {
                ToastUtils.show("无效电话，请重新填写");
            } else {
                addDeviceUser(phone);
            }
        });
        // The hint is set after the positive button is wired. This only affects how the EditText
        // looks and does not change the listener.
        editText.setHint("请填写要授权的手机号");
        addUserDialog.setNegativeButton("取消", null);
        addUserDialog.show();
    }

    private void showUserRemarkDialog(DeviceUser deviceUser) {
        View layout = getLayoutInflater().inflate(R.layout.item_edit_underline, null);
        EditText editText = layout.findViewById(R.id.common_edit);

        AlertDialog.Builder remarkDialog = new AlertDialog.Builder(this);
        remarkDialog.setTitle("修改备注");
        remarkDialog.setView(layout);
        // The remark is sent as typed, so an empty field is sent as an empty remark and there is
        // no local check.
        remarkDialog.setPositiveButton("修改", (dialog, which) -> {
            KeyBoardUtil.closeKeyBoard(this, editText);

            String remark = editText.getText().toString();
            modifyUserRemark(deviceUser, remark);
        });
        // An existing remark is pre-filled for editing. The hint shows only when there is no
        // remark to edit.
        String remark = deviceUser.getRemark();
        if (!StringUtil.isEmpty(remark)) {
            editText.setText(remark);
        } else {
            editText.setHint("请填写用户备注");
        }
        remarkDialog.setNegativeButton("取消", null);
        remarkDialog.show();
    }

    private void showDeleteUserDialog(DeviceUser deviceUser) {
        AlertDialog.Builder deleteDialog = new AlertDialog.Builder(this);
        deleteDialog.setTitle("删除用户");
        deleteDialog.setMessage("确定要删除用户【" + deviceUser.getNickname() + "】吗？");
        deleteDialog.setPositiveButton("删除", (dialog, which) -> {
            // The creator check runs after the user confirms, not before the dialog opens. A
            // creator row therefore still shows the confirm dialog, but confirming sends no
            // request.
            if (deviceUser.getRoleId() == RoleLevel.ROLE_CREATOR.getLevel()) {
                ToastUtils.show("用户【" + deviceUser.getNickname() + "】是创建者，不能删除");
            } else {
                deleteDeviceUser(deviceUser);
            }
        });
        deleteDialog.setNegativeButton("取消", null);
        deleteDialog.show();
    }

    private void loadDeviceHandle() {
        RequestQueue requestQueue = getRequestQueue();
        Map<String, String> parameters = new HashMap<>();
        // Only the device MAC is sent; the server's list for that device becomes the adapter's
        // full data.
        parameters.put("deviceMac", userDevice.getDeviceMac());

        CustomListener<String> customListener = new CustomListener<String>(this, requestQueue, REQUESTS_DEVICE_USERS_TAG,
                false, "加载中...") {

            @Override
            public void onSuccess(String response) {
                // Responses that arrive while the activity is finishing are ignored, so the
                // adapter is not touched during teardown.
                if (!isFinishing()) {
                    ResponseResult<List<DeviceUser>> result = JSON.parseObject(response, new TypeReference<ResponseResult<List<DeviceUser>>>() {
                    });
                    if (result.getCode() == HttpResponse.SUCCESS.getCode()) {
                        List<DeviceUser> users = result.getData();
                        // replaceData swaps out the whole list. Rows added or removed locally
                        // since the last load are overwritten by the server's copy.
                        deviceUserAdapter.replaceData(users);
                    } else {
                        ToastUtils.show(result.getMsg());
                    }
                }
            }

            @Override
            public void onFinish() {
                // finishRefreshUIHandle is called after the base onFinish. It runs whether or not
                // onSuccess ran, so the view state is rechecked even after a failed request.
                super.onFinish();

                finishRefreshUIHandle();
            }
        };

        HttpHelper.postRequest(requestQueue, LogisticsConstant.getDeviceUsersUrl(), parameters,
                customListener, REQUESTS_DEVICE_USERS_TAG);
    }

    private void addDeviceUser(String toAccount) {
        RequestQueue requestQueue = getRequestQueue();
        Map<String, String> parameters = new HashMap<>();
        parameters.put("deviceMac", userDevice.getDeviceMac());
        // The user is added by phone number (toAccount), while remark and delete use the target's
        // uid (toUid). The server returns the new DeviceUser, which is appended locally.
        parameters.put("creatorUid", userDevice.getUid());
        parameters.put("toAccount", toAccount);

        CustomListener<String> customListener = new CustomListener<String>(this, requestQueue, REQUESTS_ADD_DEVICE_USER_TAG,
                true, "数据提交中...") {

            @Override
            public void onSuccess(String response) {
                if (!isFinishing()) {
                    ResponseResult<DeviceUser> result = JSON.parseObject(response,
                            new TypeReference<ResponseResult<DeviceUser>>() {
                            });
                    if (result.getCode() == HttpResponse.SUCCESS.getCode()) {
                        // The returned user is appended without reloading, so the list order is
                        // the server's order followed by local additions until the next refresh.
                        deviceUserAdapter.addData(result.getData());
                        deviceUserAdapter.notifyDataSetChanged();
                        ToastUtils.show("添加设备用户成功");
                    } else {
                        ToastUtils.show(result.getMsg());
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();

                finishRefreshUIHandle();
            }
        };

        HttpHelper.postRequest(requestQueue, LogisticsConstant.getAddDeviceUserUrl(), parameters,
                customListener, REQUESTS_ADD_DEVICE_USER_TAG);
    }

    private void modifyUserRemark(DeviceUser deviceUser, String remark) {
        RequestQueue requestQueue = getRequestQueue();

        Map<String, String> parameters = new HashMap<>();
        parameters.put("deviceMac", userDevice.getDeviceMac());
        parameters.put("creatorUid", userDevice.getUid());
        parameters.put("toUid", deviceUser.getUid());
        parameters.put("remark", remark);

        CustomListener<String> customListener = new CustomListener<String>(this, requestQueue, REQUESTS_MODIFY_USER_REMARK_TAG,
                true, "数据提交中...") {

            @Override
            public void onSuccess(String response) {
                if (!isFinishing()) {
                    // Only the result code and message are read here. The response carries no
                    // updated user, so the local object is edited instead.
                    ApiResult result = JSON.parseObject(response, ApiResult.class);
                    if (result.getCode() == HttpResponse.SUCCESS.getCode()) {
                        // deviceUser is the adapter's own item, so changing its remark and calling
                        // notifyDataSetChanged redraws that row with the new text.
                        deviceUser.setRemark(remark);
                        deviceUserAdapter.notifyDataSetChanged();
                        ToastUtils.show("修改用户备注成功");
                    } else {
                        ToastUtils.show(result.getMsg());
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();

                finishRefreshUIHandle();
            }
        };

        HttpHelper.postRequest(requestQueue, LogisticsConstant.getModifyUserRemarkUrl(), parameters,
                customListener, REQUESTS_MODIFY_USER_REMARK_TAG);
    }

    private void deleteDeviceUser(DeviceUser deviceUser) {
        RequestQueue requestQueue = getRequestQueue();

        Map<String, String> parameters = new HashMap<>();
        parameters.put("deviceMac", userDevice.getDeviceMac());
        parameters.put("creatorUid", userDevice.getUid());
        parameters.put("toUid", deviceUser.getUid());

        CustomListener<String> customListener = new CustomListener<String>(this, requestQueue, REQUESTS_DELETE_DEVICE_USER_TAG,
                true, "数据提交中...") {

            @Override
            public void onSuccess(String response) {
                if (!isFinishing()) {
                    ApiResult result = JSON.parseObject(response, ApiResult.class);
                    if (result.getCode() == HttpResponse.SUCCESS.getCode()) {
                        // List.remove(Object) matches by equals. The object passed in came from
                        // this same list through getItem, so it matches the tapped entry.
                        List<DeviceUser> data = deviceUserAdapter.getData();
                        data.remove(deviceUser);
                        deviceUserAdapter.notifyDataSetChanged();
                        ToastUtils.show("删除设备用户成功");
                    } else {
                        ToastUtils.show(result.getMsg());
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();

                finishRefreshUIHandle();
            }
        };

        HttpHelper.postRequest(requestQueue, LogisticsConstant.getDeleteDeviceUserUrl(), parameters,
                customListener, REQUESTS_DELETE_DEVICE_USER_TAG);
    }

    /**
     * Binds one DeviceUser per row from item_list_device_user. Its list is the shared data that
     * the load, add, remark and delete handlers all change.
     */
    class DeviceUserAdapter extends BaseQuickAdapter<DeviceUser, BaseViewHolder> {

        public DeviceUserAdapter() {
            super(R.layout.item_list_device_user);
        }

        @Override
        protected void convert(BaseViewHolder helper, DeviceUser item) {
            // Rows whose role id equals the creator level get the creator icon. Every other role
            // level falls through to the plain user icon.
            if (item.getRoleId() == RoleLevel.ROLE_CREATOR.getLevel()) {
                helper.setBackgroundRes(R.id.item_icon, R.drawable.ic_device_creator);
            } else {
                helper.setBackgroundRes(R.id.item_icon, R.drawable.ic_device_user);
            }
            helper.setText(R.id.item_user, item.getNickname());
            String remark = item.getRemark();
            if (!StringUtil.isEmpty(remark)) {
                helper.setText(R.id.item_remark, "备注：" + remark);
            } else {
                helper.setText(R.id.item_remark, "备注：暂无备注");
            }
            // An empty or missing createDate shows an empty time field, so the split below never
            // runs on an empty value.
            String createDate = item.getCreateDate();
            if (StringUtil.isEmpty(createDate)) {
                helper.setText(R.id.item_user_time, "");
            } else {
                // Only the text before the first space is shown. A value with no space is shown
                // whole, because split then returns the full string as element 0.
                helper.setText(R.id.item_user_time, createDate.split(" ")[0]);
            }
        }
    }
}
