// Stand-in for SmartRefreshLayout (not served by any registry): the refresh-layout API callers use.
package com.scwang.smartrefresh.layout.api;

import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface RefreshLayout {

    void setRefreshHeader(RefreshHeader header);

    void setOnRefreshListener(OnRefreshListener listener);

    /** First colour: header background, second: header text. */
    void setPrimaryColorsId(int... colorIds);

    /** Shows the header and calls onRefresh, posted to the main thread; ignored while refreshing. */
    void autoRefresh();

    void finishRefresh();

    boolean isRefreshing();

    ViewGroup getLayout();
}
