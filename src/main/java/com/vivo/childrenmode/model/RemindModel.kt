/*
 * The model for the remind screen declares no members; a null context throws at construction.
 */
package com.vivo.childrenmode.model

import android.content.Context
import com.vivo.childrenmode.contract.RemindContract

class RemindModel(context: Context?) : BaseModel(context!!), RemindContract.Model {
}
