package com.scwang.smartrefresh.layout.api;

/** Stand-in for SmartRefreshLayout 1.x's kernel handed to headers (see layout.SmartRefreshLayout). */
public interface RefreshKernel {
}
