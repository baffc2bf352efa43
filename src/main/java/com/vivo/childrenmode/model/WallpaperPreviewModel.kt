/*
 * The model for the wallpaper preview screen declares no members; a null context throws at
 * construction.
 */
package com.vivo.childrenmode.model

import android.content.Context
import com.vivo.childrenmode.contract.WallpaperPreviewContract

class WallpaperPreviewModel(context: Context?) : BaseModel(context!!), WallpaperPreviewContract.Model {
}
