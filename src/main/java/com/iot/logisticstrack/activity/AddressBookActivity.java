/*
 * Shows the signed-in user's saved addresses in a pull-to-refresh list and lets the user add, edit
 * or delete them. A refresh posts the user id to the address list endpoint and replaces the
 * adapter data with the result. A successful delete request triggers another refresh. When
 * launched with the "addressSelection" extra, the list acts as a picker: tapping an item posts
 * that AddressBook on the default EventBus and closes. The activity also subscribes to AddressBook
 * events and reloads whenever one arrives, so changes posted from other screens appear here.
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
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.duowan.mobile.netroid.RequestQueue;
import com.hjq.toast.ToastUtils;
import com.iot.logisticstrack.R;
import com.iot.logisticstrack.constants.IntentExtra;
import com.iot.logisticstrack.enums.HttpResponse;
import com.iot.logisticstrack.http.CustomListener;
import com.iot.logisticstrack.http.HttpHelper;
import com.iot.logisticstrack.http.LogisticsConstant;
import com.iot.logisticstrack.obj.AddressBook;
import com.iot.logisticstrack.obj.ApiResult;
import com.iot.logisticstrack.obj.ResponseResult;
import com.iot.logisticstrack.util.AccountUtil;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import ezy.ui.layout.LoadingLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 通讯录页面
 */
public class AddressBookActivity extends ToolBaseActivity implements View.OnClickListener,
        BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemChildClickListener, OnRefreshListener {

    /**
     * Separate tags keep the list request and the delete request distinct in the shared request
     * queue.
     */
    private String REQUESTS_ADDRESS_BOOK_LIST_TAG = "requestsAddressBookList";
    private String REQUESTS_DELETE_ADDRESS_BOOK_TAG = "requestsDeleteAddressBook";

    private AddressBookAdapter addressBookAdapter;
    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LoadingLayout loadingLayout;
    private final Runnable refreshRunnable = () -> finishRefreshUIHandle();

    /**
     * False unless the launching intent sets "addressSelection"; while false, tapping a row does
     * nothing and only its edit and delete buttons act.
     */
    private boolean addressSelection = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addressSelection = getIntent().getBooleanExtra(IntentExtra.EXTRA_KEY_ADDRESS_SELECTION, false);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        // The header is drawn fixed behind the content, in the primary colour with a white accent.
        refreshLayout.setRefreshHeader(new ClassicsHeader(this).setSpinnerStyle(SpinnerStyle.FixedBehind).setPrimaryColorId(R.color.colorPrimary).setAccentColorId(android.R.color.white));
        refreshLayout.setOnRefreshListener(this);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        addressBookAdapter = new AddressBookAdapter();
        recyclerView.setAdapter(addressBookAdapter);
        loadingLayout = findViewById(R.id.loading);
        // The refresh listener was attached above, so this first load runs through onRefresh
        // exactly like a user pull.
        refreshLayout.autoRefresh();
        addressBookAdapter.setOnItemClickListener(this);
        addressBookAdapter.setOnItemChildClickListener(this);
        findViewById(R.id.add_address_book).setOnClickListener(this);
        EventBus.getDefault().register(this);
    }

    @Override
    public int getLayout() {
        return R.layout.activity_address_book;
    }

    @Override
    public String getToolBarTitleText() {
        return "我的地址簿";
    }

    /**
     * Chooses the empty or content state from the adapter data, then ends the refresh animation.
     * It runs when every request finishes and also from the timed callback in onRefresh.
     */
    private void finishRefreshUIHandle() {
        if (addressBookAdapter.getData().isEmpty()) {
            loadingLayout.showEmpty();
        } else {
            loadingLayout.showContent();
        }
        refreshLayout.finishRefresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_address_book:
                Intent intent = new Intent(this, EditAddressBookActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshlayout) {
        // The full-screen loading view appears only when the list is empty; with rows already
        // shown, the pull header alone indicates progress.
        if (addressBookAdapter.getItemCount() == 0) {
            loadingLayout.showLoading();
        }
        // Schedules the same UI finish 8000 ms later, so after eight seconds the loading state is
        // settled whether or not the request has ended. A new refresh drops the earlier callback.
        loadingLayout.removeCallbacks(refreshRunnable);
        loadingLayout.postDelayed(refreshRunnable, 8000);
        loadAddressBookHandle();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (addressSelection) {
            // Unregisters before posting, so this activity's own addressBookEventBus does not
            // receive the picked address and start a reload on a screen about to close.
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
            AddressBook addressBook = addressBookAdapter.getItem(position);
            // Whatever subscriber to AddressBook is registered receives it, e.g.
            // AddDeviceOrderActivity, which stores it on the side it last opened.
            EventBus.getDefault().post(addressBook);
            finish();
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // The item is fetched before the switch so the delete lambda can capture it; its id is
        // read only when the user confirms.
        AddressBook item = addressBookAdapter.getItem(position);
        switch (view.getId()) {
            // 编辑地址
            case R.id.edit_address_book:
                Intent intent = new Intent(this, EditAddressBookActivity.class);
                intent.putExtra(IntentExtra.EXTRA_KEY_ADDRESS_BOOK, item);
                startActivity(intent);
                break;
            // 删除地址
            case R.id.delete_address_book:
                AlertDialog.Builder deleteDialog = new AlertDialog.Builder(this);
                deleteDialog.setTitle("删除地址");
                deleteDialog.setMessage("确定要删除吗？");
                // Only the positive button sends the delete; the negative button has no listener
                // and just dismisses the dialog.
                deleteDialog.setPositiveButton("删除", (dialog, which) -> {
                    deleteAddressBookHandle(item.getId());
                });
                deleteDialog.setNegativeButton("取消", null);
                deleteDialog.show();
                break;
        }
    }

    /**
     * 接收地址事件消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void addressBookEventBus(AddressBook addressBook) {
        // Any non-null AddressBook event triggers a full reload rather than merging that one
        // address into the list.
        if (!isFinishing() && addressBook != null) {
            refreshLayout.autoRefresh();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 加载地址簿数据
     */
    private void loadAddressBookHandle() {
        RequestQueue requestQueue = getRequestQueue();
        Map<String, String> parameters = new HashMap<>();
        // The list is scoped to the logged-in user's id from AccountUtil.
        parameters.put("uid", AccountUtil.getUserInfoObj(this).getId());
        CustomListener<String> customListener = new CustomListener<String>(this, requestQueue, REQUESTS_ADDRESS_BOOK_LIST_TAG, false, "加载中...") {
            @Override
            public void onSuccess(String s) {
                if (!AddressBookActivity.this.isFinishing()) {
                    ResponseResult<List<AddressBook>> listResponseResult = JSON.parseObject(s, new TypeReference<ResponseResult<List<AddressBook>>>() {
                    });
                    // On a success code, the adapter's data is replaced wholesale with the
                    // returned list. On any other code, the current rows stay and the server
                    // message is toasted.
                    if (listResponseResult.getCode() == HttpResponse.SUCCESS.getCode()) {
                        List<AddressBook> addressBooks = listResponseResult.getData();
                        addressBookAdapter.replaceData(addressBooks);
                    } else {
                        ToastUtils.show(listResponseResult.getMsg());
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs whether or not the request succeeded, so the refresh header and loading
                // state are always settled once the request ends.
                finishRefreshUIHandle();
            }
        };
        HttpHelper.postRequest(requestQueue, LogisticsConstant.getUserAddressBooksUrl(), parameters, customListener, REQUESTS_ADDRESS_BOOK_LIST_TAG);
    }

    /**
     * 删除地址簿中的地址
     */
    private void deleteAddressBookHandle(long addressId) {
        RequestQueue requestQueue = getRequestQueue();
        Map<String, String> parameters = new HashMap<>();
        parameters.put("uid", AccountUtil.getUserInfoObj(this).getId());
        // The address id is sent as a decimal string alongside the user id.
        parameters.put("addressId", String.valueOf(addressId));
        CustomListener<String> customListener = new CustomListener<String>(this, requestQueue, REQUESTS_DELETE_ADDRESS_BOOK_TAG, true, "提交中...") {
            @Override
            public void onSuccess(String s) {
                if (!AddressBookActivity.this.isFinishing()) {
                    ApiResult apiResult = JSON.parseObject(s, ApiResult.class);
                    if (apiResult.getCode() == HttpResponse.SUCCESS.getCode()) {
                        // Success does not remove the row locally; it calls autoRefresh so the
                        // whole list is reloaded from the server.
                        refreshLayout.autoRefresh();
                    } else {
                        ToastUtils.show(apiResult.getMsg());
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Settles the loading state when the delete request ends, even while the refresh
                // it started may still be running.
                finishRefreshUIHandle();
            }
        };
        HttpHelper.postRequest(requestQueue, LogisticsConstant.getDeleteAddressBooksUrl(), parameters, customListener, REQUESTS_DELETE_ADDRESS_BOOK_TAG);
    }

    /**
     * 通讯列表Adapter
     */
    class AddressBookAdapter extends BaseQuickAdapter<AddressBook, BaseViewHolder> {

        public AddressBookAdapter() {
            // Every row inflates item_list_address_book.
            super(R.layout.item_list_address_book);
        }

        @Override
        protected void convert(BaseViewHolder helper, AddressBook item) {
            String realname = item.getRealname();
            String phone = item.getPhone();
            // Same label format as the order screen, e.g. "Ann(555)".
            String realNameAndPhone = realname + "(" + phone + ")";
            helper.setText(R.id.item_real_name_and_phone, realNameAndPhone);
            String region = item.getRegion();
            String address = item.getAddress();
            String addressInfo = region + address;
            // Removes every ASCII space from region plus street, e.g. "A B" + "C 1" shows as
            // "ABC1".
            helper.setText(R.id.item_address, addressInfo.replaceAll(" ", ""));
            // Registers the edit and delete buttons as child views, so their taps reach
            // onItemChildClick with the row position.
            helper.addOnClickListener(R.id.edit_address_book).addOnClickListener(R.id.delete_address_book);
        }

    }

}
