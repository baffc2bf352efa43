package com.scwang.smartrefresh.layout.constant;

/** Stand-in for SmartRefreshLayout 1.x's header styles (see layout.SmartRefreshLayout). */
public enum SpinnerStyle {
    Translate
}
