package com.vivo.childrenmode.util

import android.app.Activity
import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.vivo.childrenmode.util.image.AppIconLoader

/**
 * Loads pictures from the network into image views, through Glide.
 */
object ImageLoader {

    /** Starts a load chain: `with(ctx).load(url).placeholder(..).error(..).into(view)`. */
    @JvmStatic
    fun with(context: Context): RequestManager = Glide.with(context)

    /**
     * Loads [url] into [imageView], showing [placeholderRes] meanwhile and on failure. Nothing is
     * loaded without a view, or once the activity is gone.
     */
    @JvmStatic
    fun loadImage(activity: Activity?, url: String?, imageView: ImageView?, placeholderRes: Int) {
        if (activity == null || imageView == null || activity.isDestroyed) return
        Glide.with(activity).load(url).placeholder(placeholderRes).error(placeholderRes).into(imageView)
    }

    /**
     * An app's icon: with [preferInstalled] and [packageName] installed, its own icon; otherwise
     * [iconUrl] from the store, with [placeholderRes] while loading and [errorRes] on failure.
     */
    @JvmStatic
    fun loadAppIcon(packageName: String?, iconUrl: String?, imageView: ImageView,
                    placeholderRes: Int, errorRes: Int, preferInstalled: Boolean) {
        val installed = if (preferInstalled && packageName != null) AppIconLoader.getAppIcon(packageName) else null
        if (installed != null) {
            Glide.with(imageView).clear(imageView)
            imageView.setImageBitmap(installed)
            return
        }
        Glide.with(imageView).load(iconUrl).placeholder(placeholderRes).error(errorRes).into(imageView)
    }
}
