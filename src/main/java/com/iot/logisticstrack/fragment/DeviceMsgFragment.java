/*
 * Shows a pull-to-refresh list of device messages inside a loading layout that switches between
 * loading, empty and content states. Creating the view starts a refresh, and onRefresh schedules
 * finishRefreshUIHandle for two seconds later. That method picks the empty or content state from
 * the adapter's data and closes the header. No data is fetched or added to the adapter here, so
 * the list stays as the adapter holds it.
 */
package com.iot.logisticstrack.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.iot.logisticstrack.R;
import com.iot.logisticstrack.obj.DeviceOrder;
import com.scwang.smartrefresh.header.BezierCircleHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import ezy.ui.layout.LoadingLayout;

public class DeviceMsgFragment extends Fragment implements AdapterView.OnItemClickListener, OnRefreshListener {

    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LoadingLayout loadingLayout;
    private DeviceMessageAdapter deviceMessageAdapter;

    /**
     * Returns a fragment with no arguments bundle.
     */
    public static DeviceMsgFragment newInstance() {
        DeviceMsgFragment deviceMsgFragment = new DeviceMsgFragment();
        return deviceMsgFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_device_message, container, false);

        refreshLayout = (RefreshLayout) rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setPrimaryColorsId(R.color.white, R.color.colorPrimary);
        refreshLayout.setRefreshHeader(new BezierCircleHeader(getContext()));
        // The listener must be set before autoRefresh below, or the automatic refresh would not
        // reach onRefresh.
        refreshLayout.setOnRefreshListener(this);

        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        loadingLayout = rootView.findViewById(R.id.loading);
        deviceMessageAdapter = new DeviceMessageAdapter();
        recyclerView.setAdapter(deviceMessageAdapter);

        // Starts a refresh as soon as the view is built, which calls onRefresh through the
        // listener set above.
        refreshLayout.autoRefresh();

        return rootView;

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // The full-screen loading state appears only while the list is empty; when rows exist,
        // only the header spinner shows.
        if (deviceMessageAdapter.getItemCount() == 0) {
            loadingLayout.showLoading();
        }
        Runnable refreshRunnable = () -> finishRefreshUIHandle();
        // The callback is posted on the refresh layout's view and runs after 2000 ms. A second
        // refresh within that time posts another callback, because earlier ones are not removed.
        this.refreshLayout.getLayout().postDelayed(refreshRunnable, 2000);
    }

    protected void finishRefreshUIHandle() {
        // With no rows the empty state is shown; otherwise the content is shown. In both cases the
        // header then stops.
        if (deviceMessageAdapter.getData().isEmpty()) {
            loadingLayout.showEmpty();
        } else {
            loadingLayout.showContent();
        }
        refreshLayout.finishRefresh();
    }


    /**
     * Each row inflates item_list_system_message; convert binds no fields, so rows show the layout
     * as inflated.
     */
    class DeviceMessageAdapter extends BaseQuickAdapter<DeviceOrder, BaseViewHolder> {

        public DeviceMessageAdapter() {
            super(R.layout.item_list_system_message);
        }

        @Override
        protected void convert(BaseViewHolder viewHolder, DeviceOrder item) {

        }
    }
}
