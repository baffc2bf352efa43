package com.scwang.smartrefresh.layout.api;

/** Stand-in for SmartRefreshLayout 1.x's layout interface (see layout.SmartRefreshLayout). */
public interface RefreshLayout {
}
