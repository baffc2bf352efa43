/*
 * A scrolling-view behavior that reports to MainActivity whether the dependency (the app bar) is
 * fully scrolled off, before doing the normal scrolling-view layout.
 */
package com.vivo.childrenmode.ui.view.behavior

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.google.android.material.appbar.AppBarLayout
import com.vivo.childrenmode.ui.activity.MainActivity

class MainCustomScrollBehavior(
    context: Context,
    attrs: AttributeSet
) : AppBarLayout.ScrollingViewBehavior(context, attrs) {
    override fun onDependentViewChanged(
        parent: CoordinatorLayout,
        child: View,
        dependency: View,
    ): Boolean {
        // Reduces to -y/h, clamped to [0,1]. y 0 gives 0, y -h/2 gives 0.5 and y -h gives 1.
        var dependencyFloat =
            1.0f - (dependency.getHeight() + dependency.getY()) / dependency.getHeight()
        if (dependencyFloat < 0) {
            dependencyFloat = 0.0f
        }
        if (dependencyFloat > 1) {
            dependencyFloat = 1.0f
        }
        val mainActivity = MainActivity.getInstance()
        if(mainActivity != null) {
            // Passes true only when fully collapsed, and nothing is sent when no MainActivity
            // instance exists.
            mainActivity.updateTabIndicator(dependencyFloat == 1.0f)
        }
        return super.onDependentViewChanged(parent, child, dependency)
    }
}
