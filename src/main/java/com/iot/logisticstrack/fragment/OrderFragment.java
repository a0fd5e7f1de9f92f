/*
 * Shared base for the send and receive order lists: it owns a pull-to-refresh layout, a
 * RecyclerView of device orders, and a loading layout with loading, empty and content states. A
 * refresh shows the loading view when the list is empty, arms a timeout and calls the subclass's
 * loadDeviceOrderHandle. The subclass fills the adapter and calls finishRefreshUIHandle when done.
 * Tapping an order offers details or tracking, and any DeviceOrder posted on the default EventBus
 * triggers a new refresh.
 */
package com.iot.logisticstrack.fragment;

import android.content.Intent;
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

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.iot.logisticstrack.R;
import com.iot.logisticstrack.activity.DeviceOrderDetailActivity;
import com.iot.logisticstrack.activity.OrderTrackActivity;
import com.iot.logisticstrack.adapter.DeviceOrderAdapter;
import com.iot.logisticstrack.constants.IntentExtra;
import com.iot.logisticstrack.dialog.StringListDialog;
import com.iot.logisticstrack.obj.DeviceOrder;
import com.scwang.smartrefresh.header.DeliveryHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import ezy.ui.layout.LoadingLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class OrderFragment extends Fragment implements BaseQuickAdapter.OnItemClickListener, OnRefreshListener {

    private static final String ORDER_DETAILS = "订单详情";
    private static final String ORDER_LOCUS = "订单轨迹";
    private DeviceOrderAdapter deviceOrderAdapter;
    private RecyclerView recyclerView;
    private RefreshLayout refreshLayout;
    private LoadingLayout loadingLayout;
    /**
     * Kept in a field so the same instance can be removed before it is posted again.
     */
    private final Runnable refreshRunnable = () -> finishRefreshUIHandle();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_order, container, false);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new DeliveryHeader(getContext()));
        // The listener is set before the autoRefresh call below, so the automatic refresh reaches
        // onRefresh and starts the first load.
        refreshLayout.setOnRefreshListener(this);

        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        deviceOrderAdapter = new DeviceOrderAdapter();
        recyclerView.setAdapter(deviceOrderAdapter);

        loadingLayout = rootView.findViewById(R.id.loading);

        refreshLayout.autoRefresh();

        deviceOrderAdapter.setOnItemClickListener(this);
        // Registered on the first view creation and unregistered only in onDestroy; a recreated
        // view keeps the registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return rootView;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        DeviceOrder deviceOrder = deviceOrderAdapter.getItem(position);
        showOrderOperationDialog(deviceOrder);
    }

    /**
     * Offers the two actions as strings and branches on the chosen text rather than the position,
     * so reordering the list keeps each action tied to its label.
     */
    private void showOrderOperationDialog(DeviceOrder deviceOrder) {
        List<String> data = new ArrayList<>();
        data.add(ORDER_DETAILS);
        data.add(ORDER_LOCUS);

        FragmentActivity activity = getActivity();
        StringListDialog stringListDialog = new StringListDialog(activity, "订单操作", data) {
            @Override
            public void onItemClick(int position, String item) {
                if (item.equals(ORDER_DETAILS)) {
                    Intent intent = new Intent(activity, DeviceOrderDetailActivity.class);
                    intent.putExtra(IntentExtra.EXTRA_KEY_DEVICE_ORDER, deviceOrder);
                    // Tells the detail screen which side opened it: true from the send list, false
                    // from the receive list.
                    intent.putExtra(IntentExtra.EXTRA_KEY_FROM_ORDER_SENDER, isFromOrderSender());
                    startActivity(intent);
                } else if (item.equals(ORDER_LOCUS)) {
                    // The track screen receives only the order, not the sender flag.
                    Intent intent = new Intent(activity, OrderTrackActivity.class);
                    intent.putExtra(IntentExtra.EXTRA_KEY_DEVICE_ORDER, deviceOrder);
                    startActivity(intent);
                }
            }
        };

        stringListDialog.setCanceledOnTouchOutside(true);
        stringListDialog.show();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // The full-page loading view appears only when nothing is listed yet; with items present,
        // the pull header alone shows progress.
        if (deviceOrderAdapter.getItemCount() == 0) {
            loadingLayout.showLoading();
        }
        // Timeout guard: after 8000 ms the refresh UI ends even if no response has arrived. A
        // response that ends it earlier does not cancel this runnable; a new refresh does.
        loadingLayout.removeCallbacks(refreshRunnable);
        loadingLayout.postDelayed(refreshRunnable, 8000);
        loadDeviceOrderHandle();
    }

    protected abstract void loadDeviceOrderHandle();

    protected void finishRefreshUIHandle() {
        // Reached from three places: a subclass with no request queue, a subclass listener
        // finishing, and the timeout runnable. It can therefore run more than once per refresh,
        // each time choosing the view from the adapter's current data.
        if (deviceOrderAdapter.getData().isEmpty()) {
            loadingLayout.showEmpty();
        } else {
            loadingLayout.showContent();
        }
        refreshLayout.finishRefresh();
    }

    public DeviceOrderAdapter getDeviceOrderAdapter() {
        return deviceOrderAdapter;
    }

    /**
     * Any non-null DeviceOrder posted on the default bus reloads the list on the main thread; the
     * order's content itself is not used.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deviceOrderEventBus(DeviceOrder deviceOrder) {
        if (deviceOrder != null) {
            refreshLayout.autoRefresh();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in onCreateView; the check skips a fragment destroyed
        // before any view was created.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Supplies the sender flag put into the detail intent.
     */
    protected abstract boolean isFromOrderSender();

}
