/*
 * Gives dialog buttons a shared listener that simply dismisses their dialog.
 */
package com.vivo.childrenmode.pre.view

import android.content.DialogInterface

internal object DismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
    }
}
