/*
 * Drives one folder animation frame by frame. Each update runs the animator's fraction through the
 * path interpolator and fades the blur backdrop by that progress. It then moves and scales the
 * folder root from its offset toward rest, and cross-fades between a fake container and the real
 * content. All views touched belong to the shared Folder, and the animator cancels itself once the
 * folder's fragment is gone.
 */
package com.vivo.childrenmode.ui.view.folder

import android.animation.ValueAnimator
import android.view.animation.PathInterpolator
import com.vivo.childrenmode.common.util.DeviceUtils
import com.vivo.childrenmode.ui.view.DragLayer

internal class FolderAnimatorListener(
    private val animator: ValueAnimator,
    private val folder: Folder,
    private val interpolator: PathInterpolator,
    private val offsetX: Int,
    private val offsetY: Int,
    private val scale: Float,
    private val fromX: Int,
    private val deltaX: Int,
    private val fromY: Int,
    private val deltaY: Int,
    private val layer: DragLayer
) :
    ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // The animator must produce Float values, or this cast throws.
        val progress = animation.animatedValue as Float
        val percent = interpolator.getInterpolation(progress)
        // Remaining fraction: at percent 0 the root sits at the full offset, and at percent 1 its
        // translation is zero.
        val income = (1 - percent).toFloat()
        // Checked before any fragment dereference so a torn-down folder stops the animation
        // instead of crashing.
        if (folder.mFragment == null) {
            animator.cancel()
            return
        }
        if (DeviceUtils.isBlurHelperSupported()) {
            folder.mFragment!!.blurHelper!!.setAlphaProgress(folder.mapProgressOf(percent))
            folder.invalidate()
        } else {
            folder.mFragment!!.blurView!!.setAlpha(folder.mapProgressOf(percent))
            folder.invalidate()
        }
        folder.mRoot!!.translationX = income * offsetX
        folder.mRoot!!.translationY = income * offsetY
        // Scale runs linearly from scaleXFactor*scale at percent 0 to 1 at percent 1; with factor
        // 0.5 and scale 0.4 that is 0.2 at the start and 0.6 halfway.
        folder.mRoot!!.scaleX =
            (1 - folder.scaleXFactor * scale) * percent + folder.scaleXFactor * scale
        folder.mRoot!!.scaleY =
            (1 - folder.scaleYFactor * scale) * percent + folder.scaleYFactor * scale


        // show fake container when scale is small enough
        if (percent <= 0.33) {
            // In the first third the root fades in while the fake container fades out; at percent
            // 0.2 the root alpha is 0.6, the background is 153 and the fake container is 0.4.
            folder.mRoot!!.alpha = (3 * percent).toFloat()
            folder.mRoot!!.background!!.alpha = (255 * 3 * percent).toInt()
            folder.mFakeContainer!!.alpha = (1 - 3 * percent).toFloat()
            folder.folderPagedView!!.alpha = 1f
            folder.mTopLayout!!.alpha = 0f
        } else {
            folder.mRoot!!.alpha = 1f
            folder.mRoot!!.background!!.alpha = 255
            // The top layout and indicator go from 0 at one third to 1 at percent 1, since
            // (3*1-1)*0.5 = 1.
            folder.mTopLayout!!.alpha = (3 * percent - 1) * 0.5f
            folder.indicator?.setAlpha((3 * percent - 1) * 0.5f)
            folder.mFakeContainer!!.alpha = 0f
        }

        // layout fake container
        val x = fromX - deltaX * percent
        // The fake container moves from (fromX, fromY) at percent 0 to (fromX-deltaX,
        // fromY-deltaY) at percent 1.
        val y = fromY - deltaY * percent
        // Its scale goes from scale to the inverse of the folder's scale factor.
        val scalex = scale + (1 / folder.scaleXFactor - scale) * percent
        val scaley = scale + (1 / folder.scaleYFactor - scale) * percent
        folder.mFakeContainer!!.translationX = x.toFloat()
        folder.mFakeContainer!!.translationY = y.toFloat()
        folder.mFakeContainer!!.scaleX = scalex.toFloat()
        folder.mFakeContainer!!.scaleY = scaley.toFloat()

    }
}
