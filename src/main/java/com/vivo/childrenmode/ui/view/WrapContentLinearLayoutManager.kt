/*
 * A LinearLayoutManager that catches IndexOutOfBoundsException thrown while laying out children
 * and prints its stack trace instead of letting it propagate; it also turns predictive item
 * animations off.
 */
package com.vivo.childrenmode.ui.view

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class WrapContentLinearLayoutManager : LinearLayoutManager {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int,
                defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            e.printStackTrace()
        }
    }

    /**
     * With false, RecyclerView skips the pre-layout pass that predictive item animations need.
     */
    override fun supportsPredictiveItemAnimations(): Boolean {
        return false
    }

}
