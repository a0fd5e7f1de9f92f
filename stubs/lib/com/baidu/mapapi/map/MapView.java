// Stand-in for the Baidu map SDK (not served by any registry): a frame that draws no map but holds the map state (getMap), places
// the views added with MapViewLayoutParams at their projected points and passes touches to the map.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final BaiduMap map = new BaiduMap(this);

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BaiduMap getMap() {
        return map;
    }

    /** No zoom buttons are drawn, so there is nothing to show or hide. */
    public void showZoomControls(boolean show) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getLayoutParams() instanceof MapViewLayoutParams) {
                Point point = map.getProjection().toScreenLocation(((MapViewLayoutParams) child.getLayoutParams()).position);
                int width = child.getMeasuredWidth();
                int height = child.getMeasuredHeight();
                child.layout(point.x - width / 2, point.y - height, point.x - width / 2 + width, point.y);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        map.onTouch(event, 24 * getResources().getDisplayMetrics().density);
        return true;
    }
}
