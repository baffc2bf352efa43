package com.vivo.childrenmode.ui.view.helper

import android.app.Activity
import android.app.Dialog
import android.os.Environment
import android.view.View
import android.view.Window
import com.vivo.childrenmode.ChildrenModeAppLication
import com.vivo.childrenmode.R
import com.vivo.childrenmode.bean.RoleBean
import com.vivo.childrenmode.ui.view.BirthdayPicker
import java.util.Calendar

/**
 * Builds the dialogs of the child profile screens: the avatar options and the birthday picker.
 */
object DialogFactory {

    /**
     * The avatar options: take a photo ([cameraCallback]), choose from the album ([albumCallback])
     * or use the default avatar ([defaultCallback]). A tapped row closes the dialog, then calls its
     * callback with the row.
     */
    @JvmStatic
    fun createOptionsDialog(activity: Activity, cameraCallback: View.OnClickListener?,
                            albumCallback: View.OnClickListener?, defaultCallback: View.OnClickListener?): Dialog {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_avatar_options)
        val rows = arrayOf(
            R.id.avatar_option_camera to cameraCallback,
            R.id.avatar_option_album to albumCallback,
            R.id.avatar_option_default to defaultCallback)
        for ((id, callback) in rows) {
            dialog.findViewById<View>(id).setOnClickListener { row ->
                dialog.dismiss()
                callback?.onClick(row)
            }
        }
        return dialog
    }

    /**
     * The birthday picker for [roleBean], opening on its birthday (today when it has none) and
     * titled [titleRes].
     */
    @JvmStatic
    fun createBirthdayDialog(activity: Activity, roleBean: RoleBean,
                             listener: BirthdayPicker.OnBirthdaySetListener?, titleRes: Int): BirthdayPicker {
        val date = Calendar.getInstance()
        if (roleBean.birthday != 0L) {
            date.timeInMillis = roleBean.birthday
        }
        return BirthdayPicker(activity, listener, date.get(Calendar.YEAR), date.get(Calendar.MONTH),
            date.get(Calendar.DAY_OF_MONTH), titleRes)
    }

    /** The folder the camera writes the avatar photo into: the app's own pictures folder. */
    @JvmStatic
    fun getPhotoDir(): String {
        val app = ChildrenModeAppLication.getInstance()
        return (app.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: app.filesDir).absolutePath
    }
}
