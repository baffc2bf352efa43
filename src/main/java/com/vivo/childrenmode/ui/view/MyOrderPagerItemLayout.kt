/*
 * Holds a loading view and a network error view, found by id once inflation finishes, and exposes
 * setters for their visibility and for the error view's click listener.
 */
package com.vivo.childrenmode.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.vivo.childrenmode.R

class MyOrderPagerItemLayout : FrameLayout {
    private var loadingView: LoadingView? = null
    var status = 0
    private var netErrorView: NetErrorView? = null

    constructor(context: Context):super(context) {
    }

    constructor(context: Context, attrs: AttributeSet?):super(context, attrs) {
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Both lookups expect these ids in the inflated layout; the setters below use !!, so they
        // work only after onFinishInflate has run.
        loadingView = findViewById<View>(R.id.order_loadingview) as LoadingView
        netErrorView = findViewById<View>(R.id.neterror_view) as NetErrorView
    }

    fun setNetErrorClickListener(listener: OnClickListener?) {
        netErrorView!!.setOnClickListener(listener)
    }

    fun setNetErrorVisibility(visibility: Int) {
        netErrorView!!.visibility = visibility
    }

    fun setLoadingViewVisibility(visibility: Int) {
        loadingView!!.visibility = visibility
    }
}
