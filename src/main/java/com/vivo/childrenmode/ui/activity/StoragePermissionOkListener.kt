/*
 * Stateless dialog button handler whose only action is to dismiss the dialog it belongs to.
 */
package com.vivo.childrenmode.ui.activity

import android.content.DialogInterface

object StoragePermissionOkListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
