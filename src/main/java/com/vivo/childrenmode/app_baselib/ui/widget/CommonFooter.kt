/*
 * Footer for a SmartRefresh refresh layout. It inflates the shared bottom-loading layout into
 * itself and keeps the end-text view hidden. It shows the loading view on every refresh state
 * change and hides it when loading finishes. The base class still supplies the result of onFinish.
 */
package com.vivo.childrenmode.app_baselib.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.scwang.smartrefresh.layout.api.RefreshFooter
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.internal.InternalAbstract
import com.vivo.childrenmode.app_baselib.R
import com.vivo.childrenmode.ui.view.LoadingView

@SuppressLint("RestrictedApi", "ViewConstructor")
class CommonFooter @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : InternalAbstract(context, attrs, defStyleAttr), RefreshFooter {
    /**
     * Found once in init and hidden there; nothing in this class shows it again.
     */
    private var bottomEndText: TextView? = null

    private var loadingView: LoadingView? = null

    init {
        (View.inflate(context, R.layout.layout_listview_bottom_loading_view, this) as RelativeLayout).apply {
            bottomEndText = findViewById(R.id.bottom_end_text)
            bottomEndText!!.visibility = View.GONE
            loadingView = findViewById(R.id.bottom_loading)
        }
    }

    /**
     * The value returned by the base class is passed back unchanged; this override only hides the
     * spinner first.
     */
    override fun onFinish(refreshLayout: RefreshLayout, success: Boolean): Int {
        loadingView!!.visibility = View.GONE
        return super.onFinish(refreshLayout, success)
    }

    override fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {
        // Runs for every transition, whatever the old and new states are, so the spinner reappears
        // as soon as the layout moves out of its finished state.
        loadingView!!.visibility = View.VISIBLE
    }
}
