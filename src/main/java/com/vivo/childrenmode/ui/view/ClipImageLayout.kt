/*
 * Builds the crop screen by stacking three full-size children. A black backdrop sits at the
 * bottom, the pannable and zoomable image view in the middle, and the circular border overlay on
 * top. The horizontal padding that centres a circle of clip_image_radius is passed to the
 * children. Bitmaps are decoded on a pool thread and then posted back to the image view. The
 * cropped result comes from that image view.
 */
package com.vivo.childrenmode.ui.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.vivo.childrenmode.R
import com.vivo.childrenmode.common.util.DeviceUtils
import com.vivo.childrenmode.manager.ThreadPoolManager

class ClipImageLayout : RelativeLayout {
    private val mContext: Context = context
    private val zoomImageView: ClipZoomImageView
    private val borderView: ClipImageBorderView
    private val maskView: View
    private var horizontalPadding = 0

    constructor(mContext: Context, attrs: AttributeSet?) : super(mContext, attrs) {
        this.mContext = mContext
        zoomImageView = ClipZoomImageView(this.mContext)
        borderView = ClipImageBorderView(this.mContext)
        maskView = View(this.mContext)
        maskView.setBackgroundColor(Color.parseColor("#ff000000"))
        val lp = LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // Later children draw on top, so this order puts the backdrop at the bottom and the border
        // overlay above the image.
        addView(maskView, lp)
        addView(zoomImageView, lp)
        addView(borderView, lp)

        val widthPixels = resources.displayMetrics.widthPixels
        val clipDiameter = resources.getDimensionPixelOffset(R.dimen.clip_image_radius) * 2

        // For example, a width of 1080 px and a radius of 300 gives a diameter of 600 and padding
        // of 240. The value uses the display width, so it matches the overlay circle only when
        // this layout spans the full display width.
        horizontalPadding = (widthPixels - clipDiameter) / 2 //用于计算裁切的图片大小
        zoomImageView.setHorizontalPadding(horizontalPadding)
        borderView.setHorizontalPadding(horizontalPadding)
    }

    fun setImageDrawable(drawable: Drawable?) {
        zoomImageView.setImageDrawable(drawable)
    }


    fun setImageUri(uri: String?) {
        // The decode runs off the calling thread. A null bitmap is dropped, and a loaded one is
        // applied through post on the view's thread.
        ThreadPoolManager.getInstance().execute(Runnable {
            val bitmap: Bitmap? = DeviceUtils.loadBitmap(
                mContext.applicationContext, Uri.parse(
                    uri
                )
            )
            if (bitmap != null) {
                zoomImageView.post { zoomImageView.setImageBitmap(bitmap) }
            }
        })
    }


    fun setImagePath(path: String?) {
        ThreadPoolManager.getInstance().execute(Runnable {
            val bitmap: Bitmap? = DeviceUtils.decodeFile(path!!)
            if (bitmap != null) {
                zoomImageView.post { zoomImageView.setImageBitmap(bitmap) }
            }
        })
    }

    fun setHorizontalPadding(mHorizontalPadding: Int) {
        horizontalPadding = mHorizontalPadding
    }

    /**
     * The crop reflects whatever matrix the image view currently holds.
     */
    fun getCroppedBitmap(): Bitmap {
        return zoomImageView.getCroppedBitmap()
    }

    companion object
}
