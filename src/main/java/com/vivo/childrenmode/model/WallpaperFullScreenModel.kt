/*
 * The model for the full-screen wallpaper detail screen declares no members; a null context throws
 * at construction.
 */
package com.vivo.childrenmode.model

import android.content.Context
import com.vivo.childrenmode.contract.WallpaperDetailContract

class WallpaperFullScreenModel(context: Context?) : BaseModel(context!!), WallpaperDetailContract.Model {
}
