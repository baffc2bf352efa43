/*
 * A CoordinatorLayout behavior that fades a child view's white background in as a RelativeLayout
 * it depends on moves, and raises its elevation up to 5dp to match. In tablet mode it also tints
 * the back icon and title by the same amount.
 */
package com.vivo.childrenmode.ui.view.behavior

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.VectorDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.vivo.childrenmode.ChildrenModeAppLication
import com.vivo.childrenmode.R
import com.vivo.childrenmode.common.util.DeviceUtils

/**
 * 置顶悬浮背景透明度处理工具类
 */
class TranslucentBehavior(context: Context, attributeSet: AttributeSet) :
    CoordinatorLayout.Behavior<View>(context, attributeSet) {
    override fun layoutDependsOn(parent: CoordinatorLayout, child: View, dependency: View): Boolean {
        return dependency is RelativeLayout
    }

    override fun onDependentViewChanged(
        parent: CoordinatorLayout,
        child: View,
        dependency: View
    ): Boolean {
        // Offset ratio doubled then clamped to [0,1]. For example, height 200 and y 50 give 0.25 *
        // 2 = 0.5, so alpha 127. Any y of 100 or more gives a fully opaque background.
        var dependencyFloat = dependency.getY() / dependency.getHeight()
        dependencyFloat = dependencyFloat * 2.0f
        if (dependencyFloat < 0) {
            dependencyFloat = 0.0f
        }
        if (dependencyFloat > 1) {
            dependencyFloat = 1.0f
        }
        val backGroundColor = (255 * dependencyFloat).toInt()
        child.setBackgroundColor(Color.argb(backGroundColor, 255, 255, 255))//更新背景透明度
        child.setElevation(
            dependencyFloat * DeviceUtils.dpToPx(ChildrenModeAppLication.getInstance(), 5f)
        ) // 改变阴影凸出时的大小阴影范围
        if(DeviceUtils.isTabletMode()) {//平板模式显示
            // Requires the child to contain these ids as an ImageView whose drawable is a
            // VectorDrawable and a TextView; otherwise the casts throw.
            val backA = child.findViewById<View>(R.id.mBackAImage) as ImageView
            val title = child.findViewById<View>(R.id.mBackATitle) as TextView
            val drawableA = backA.drawable as VectorDrawable
            // Opaque gray whose level equals the background alpha, so the tint is black at 0 and
            // white at 1.
            val color = Color.argb(255, backGroundColor, backGroundColor, backGroundColor)
            drawableA.setTint(color)
            title.setTextColor(color)
            backA.setImageDrawable(drawableA)
        }
        return true
    }
}
