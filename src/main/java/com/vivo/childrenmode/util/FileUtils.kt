package com.vivo.childrenmode.util

import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Files the app writes for itself, such as the desktop screenshot in the cache folder.
 */
object FileUtils {
    private const val TAG = "ChildrenMode.FileUtils"

    /**
     * Writes [bitmap] as a PNG named [name] in [dir], replacing an older file of that name; the
     * bitmap is recycled afterwards when [recycle] says so.
     * @return whether the file was written
     */
    @JvmStatic
    fun saveBitmap(dir: File, name: String, bitmap: Bitmap, recycle: Boolean): Boolean {
        if (!dir.exists() && !dir.mkdirs()) {
            LogUtil2.w(TAG, "saveBitmap can not create $dir")
            return false
        }
        val file = File(dir, name)
        var saved = false
        try {
            FileOutputStream(file).use { out ->
                saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
                out.flush()
            }
        } catch (e: IOException) {
            LogUtil2.e(TAG, "saveBitmap $file failed", e)
        }
        if (recycle) {
            bitmap.recycle()
        }
        return saved
    }
}
