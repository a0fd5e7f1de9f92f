// Stand-in for SmartRefreshLayout (not served by any registry): a vertical LinearLayout around the
// content; the header sits on top and is visible only while refreshing. There is no pull gesture:
// refreshes start with autoRefresh().
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends LinearLayout implements RefreshLayout {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private View headerView;
    private OnRefreshListener onRefreshListener;
    private int[] primaryColorIds;
    private boolean refreshing;
    /** autoRefresh has posted onRefresh, which has not run yet. */
    private boolean pending;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    @Override
    public void setRefreshHeader(RefreshHeader header) {
        headerView = header.getView();
        headerView.setVisibility(refreshing ? VISIBLE : GONE);
        // Calling this twice adds a second header view and leaves the first in place, unlike the
        // library's SmartRefreshLayout, which removes the old header before adding the new one.
        addView(headerView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        applyColors();
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        this.onRefreshListener = listener;
    }

    @Override
    public void setPrimaryColorsId(int... colorIds) {
        this.primaryColorIds = colorIds;
        applyColors();
    }

    private void applyColors() {
        if (headerView == null || primaryColorIds == null) {
            return;
        }
        if (primaryColorIds.length > 0) {
            headerView.setBackgroundColor(ContextCompat.getColor(getContext(), primaryColorIds[0]));
        }
        if (primaryColorIds.length > 1 && headerView instanceof TextView) {
            ((TextView) headerView).setTextColor(ContextCompat.getColor(getContext(), primaryColorIds[1]));
        }
    }

    @Override
    public void autoRefresh() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        pending = true;
        if (headerView != null) {
            headerView.setVisibility(VISIBLE);
        }
        mainHandler.post(() -> {
            pending = false;
            if (onRefreshListener != null) {
                onRefreshListener.onRefresh(this);
            }
        });
    }

    /** Ends a refresh whose onRefresh has run; one still waiting for it goes on. */
    @Override
    public void finishRefresh() {
        if (pending) {
            return;
        }
        refreshing = false;
        // The header is hidden at once, whereas the library animates the header closed after a
        // short delay.
        if (headerView != null) {
            headerView.setVisibility(GONE);
        }
    }

    @Override
    public boolean isRefreshing() {
        return refreshing;
    }

    @Override
    public ViewGroup getLayout() {
        return this;
    }
}
