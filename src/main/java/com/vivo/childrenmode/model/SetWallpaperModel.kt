/*
 * The model for the wallpaper-setting screen declares no members; a null context throws at
 * construction.
 */
package com.vivo.childrenmode.model

import android.content.Context
import com.vivo.childrenmode.contract.WallpaperContract

class SetWallpaperModel(context: Context?) : BaseModel(context!!), WallpaperContract.Model {
}
