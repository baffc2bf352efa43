/*
 * A model with only BaseModel behaviour; a null context throws.
 */
package com.vivo.childrenmode.model

import android.content.Context

class ClipImageModel(context: Context?) : BaseModel(context!!) {
}
