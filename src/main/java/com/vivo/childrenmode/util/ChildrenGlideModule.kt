/*
 * A Glide application module that sets the size of the memory cache.
 */
package com.vivo.childrenmode.util

import android.content.Context
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.load.engine.cache.LruResourceCache
import com.bumptech.glide.module.AppGlideModule

class ChildrenGlideModule : AppGlideModule() {

    override fun applyOptions(context: Context, builder: GlideBuilder) {
        // Caps the in-memory resource cache at 60 MiB, that is 1024 × 1024 × 60 = 62,914,560
        // bytes.
        builder.setMemoryCache(LruResourceCache(1024L * 1024 * 60))
    }
}
