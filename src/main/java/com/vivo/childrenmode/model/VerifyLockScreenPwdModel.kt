/*
 * The model for the lock-screen password verification screen; a null context throws at
 * construction.
 */
package com.vivo.childrenmode.model

import android.content.Context
import com.vivo.childrenmode.contract.VerifyLockScreenPwdContract

class VerifyLockScreenPwdModel(context: Context?) : BaseModel(context!!), VerifyLockScreenPwdContract.Model {

    fun getLockScreenPwd(): String? {
        // Returns a constant value without reading any stored data.
        return ""
    }
}
