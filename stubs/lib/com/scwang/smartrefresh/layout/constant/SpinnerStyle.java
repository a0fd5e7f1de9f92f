// Stand-in for SmartRefreshLayout (not served by any registry): header styles (no visual effect here).
package com.scwang.smartrefresh.layout.constant;

public enum SpinnerStyle {
    Translate,
    FixedBehind
}
