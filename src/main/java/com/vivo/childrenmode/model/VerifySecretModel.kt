/*
 * The model for the secret verification screen declares no members; a null context throws at
 * construction.
 */
package com.vivo.childrenmode.model

import android.content.Context
import com.vivo.childrenmode.contract.VerifySecretContract

class VerifySecretModel(context: Context?) : BaseModel(context!!), VerifySecretContract.Model {
}
