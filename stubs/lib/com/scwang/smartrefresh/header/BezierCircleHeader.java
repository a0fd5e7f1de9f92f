// Stand-in for SmartRefreshLayout's extra headers (not served by any registry): a plain 48dp strip.
package com.scwang.smartrefresh.header;

import android.content.Context;
import android.view.View;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

public class BezierCircleHeader extends View implements RefreshHeader {

    public BezierCircleHeader(Context context) {
        super(context);
        setMinimumHeight((int) (48 * getResources().getDisplayMetrics().density));
    }

    @Override
    public View getView() {
        return this;
    }
}
