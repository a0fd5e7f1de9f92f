/*
 * Shows the signed-in user's messages in a pull-to-refresh list and switches a LoadingLayout
 * between loading, empty and content states. onCreateView wires the views and the adapter, then
 * starts a refresh. onRefresh arms a timed fallback and calls loadMessageHandle, which posts the
 * user id through HttpHelper using the hosting BaseActivity's request queue. On success the
 * listener replaces the adapter data, and its onFinish ends the refresh. finishRefreshUIHandle is
 * the one place that picks the final state, and it may run more than once per refresh.
 */
package com.iot.logisticstrack.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.duowan.mobile.netroid.RequestQueue;
import com.hjq.toast.ToastUtils;
import com.iot.logisticstrack.R;
import com.iot.logisticstrack.activity.BaseActivity;
import com.iot.logisticstrack.enums.HttpResponse;
import com.iot.logisticstrack.http.CustomListener;
import com.iot.logisticstrack.http.HttpHelper;
import com.iot.logisticstrack.http.LogisticsConstant;
import com.iot.logisticstrack.obj.ResponseResult;
import com.iot.logisticstrack.obj.UserMessage;
import com.iot.logisticstrack.util.AccountUtil;
import com.iot.logisticstrack.util.DateUtils;
import com.scwang.smartrefresh.header.BezierCircleHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import ezy.ui.layout.LoadingLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SystemMsgFragment extends Fragment implements AdapterView.OnItemClickListener, OnRefreshListener {

    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private SystemMessageAdapter systemMessageAdapter;
    private LoadingLayout loadingLayout;
    /**
     * Kept as a field so removeCallbacks in onRefresh can match the exact instance that
     * postDelayed queued; a fresh lambda on each refresh could never be removed.
     */
    private final Runnable refreshRunnable = () -> finishRefreshUIHandle();
    /**
     * The same tag goes to CustomListener, for dialog cancellation, and to the request itself, so
     * cancelAll with this string reaches the message-list request.
     */
    private String REQUESTS_USER_MESSAGE_LIST_TAG = "requestUserMessageList";

    /**
     * Takes no arguments, so there is no Bundle to restore.
     */
    public static SystemMsgFragment newInstance() {
        SystemMsgFragment systemMsgFragment = new SystemMsgFragment();
        return systemMsgFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_system_message, container, false);

        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new BezierCircleHeader(getContext()));
        refreshLayout.setPrimaryColorsId(R.color.white, R.color.colorPrimary);
        refreshLayout.setOnRefreshListener(this);

        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        loadingLayout = rootView.findViewById(R.id.loading);

        systemMessageAdapter = new SystemMessageAdapter();
        recyclerView.setAdapter(systemMessageAdapter);

        // Starts the first load when the view is created; systemMessageAdapter and loadingLayout
        // are assigned above, and onRefresh reads both.
        refreshLayout.autoRefresh();

        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // The full-screen loading view appears only when nothing is listed yet; with existing
        // items the refresh header is the only progress shown.
        if (systemMessageAdapter.getItemCount() == 0) {
            loadingLayout.showLoading();
        }
        // Fallback that ends the refresh after 8 seconds even if the request never calls back; it
        // can also run after onFinish has already done so. A new refresh drops the earlier one.
        this.refreshLayout.getLayout().removeCallbacks(refreshRunnable);
        this.refreshLayout.getLayout().postDelayed(refreshRunnable, 8000);
        loadMessageHandle();
    }

    /**
     * Picks the state from the adapter's current data: an empty list from the server, a failed
     * request or a missing queue all end in showEmpty while the list is empty.
     */
    protected void finishRefreshUIHandle() {
        if (systemMessageAdapter.getData().isEmpty()) {
            loadingLayout.showEmpty();
        } else {
            loadingLayout.showContent();
        }
        refreshLayout.finishRefresh();
    }

    /**
     * Binds each UserMessage to the item layout: title, content, and createDate formatted by
     * DateUtils.date2String.
     */
    class SystemMessageAdapter extends BaseQuickAdapter<UserMessage, BaseViewHolder> {
        public SystemMessageAdapter() {
            super(R.layout.item_list_system_message);
        }

        @Override
        protected void convert(BaseViewHolder viewHolder, UserMessage item) {
            viewHolder.setText(R.id.message_title, item.getTitle())
                    .setText(R.id.message_content, item.getContent());
            viewHolder.setText(R.id.message_time, DateUtils.date2String(item.getCreateDate()));
        }
    }

    /**
     * 加载消息
     */
    private void loadMessageHandle() {
        FragmentActivity activity = getActivity();
        RequestQueue requestQueue = null;
        if (activity instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) activity;
            requestQueue = baseActivity.getRequestQueue();
        }
        // With no BaseActivity host or no queue, the refresh ends at once; the 8-second fallback
        // is still pending and will call finishRefreshUIHandle again.
        if (requestQueue == null) {
            finishRefreshUIHandle();
            return;
        }

        Map<String, String> parameters = new HashMap<String, String>();
        // HttpHelper later adds a signature entry to this same map before sending.
        parameters.put("uid", AccountUtil.getUserInfoObj(activity).getId());

        // showDialog is false, so no LoadingDialog is ever built and the "加载中..." text is not
        // shown; the refresh header stands in for it.
        CustomListener<String> customListener = new CustomListener<String>(activity, requestQueue
                , REQUESTS_USER_MESSAGE_LIST_TAG, false, "加载中...") {
            @Override
            public void onSuccess(String response) {
                // Skips parsing when the activity is closing, so the adapter of a screen that is
                // going away is not updated.
                if (activity.isFinishing()) {
                    return;
                }
                // The anonymous TypeReference keeps the generic List<UserMessage> type, so
                // fastjson builds UserMessage objects rather than plain maps.
                ResponseResult<List<UserMessage>> result =
                        JSON.parseObject(response, new TypeReference<ResponseResult<List<UserMessage>>>() {
                        });
                // Any code other than HttpResponse.SUCCESS leaves the list unchanged and shows the
                // server's msg as a toast.
                if (result.getCode() == HttpResponse.SUCCESS.getCode()) {
                    List<UserMessage> data = result.getData();
                    // replaceData swaps out the whole list, so each refresh replaces the old
                    // messages instead of appending to them.
                    systemMessageAdapter.replaceData(data);
                } else {
                    ToastUtils.show(result.getMsg());
                }
            }

            @Override
            public void onFinish() {
                // super.onFinish dismisses the dialog if one is shown; finishRefreshUIHandle then
                // settles the layout state and stops the refresh animation.
                super.onFinish();
                finishRefreshUIHandle();
            }
        };
        HttpHelper.postRequest(requestQueue, LogisticsConstant.getUserMessageListUrl()
                , parameters, customListener, REQUESTS_USER_MESSAGE_LIST_TAG);
    }
}
