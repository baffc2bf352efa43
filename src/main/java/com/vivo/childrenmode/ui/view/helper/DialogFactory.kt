package com.vivo.childrenmode.ui.view.helper

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import androidx.core.content.FileProvider
import com.vivo.childrenmode.ChildrenModeAppLication
import com.vivo.childrenmode.R
import com.vivo.childrenmode.bean.RoleBean
import com.vivo.childrenmode.ui.activity.ClipImageActivity
import com.vivo.childrenmode.ui.view.BirthdayPicker
import java.io.File
import java.util.Calendar

/**
 * Builds the dialogs of the child profile screens (the avatar options and the birthday picker) and
 * starts what the avatar options lead to: the album (result 10), the camera (result 11, the photo
 * in [getPhotoDir]) and the crop screen (result 5).
 */
object DialogFactory {

    /**
     * The avatar options: take a photo ([cameraCallback]), choose from the album ([albumCallback])
     * or use the default avatar ([defaultCallback]). A tapped row closes the dialog, then calls its
     * callback with the row.
     */
    @JvmStatic
    fun createOptionsDialog(activity: Activity, cameraCallback: View.OnClickListener?,
                            albumCallback: View.OnClickListener?, defaultCallback: View.OnClickListener?): AlertDialog {
        val content = activity.layoutInflater.inflate(R.layout.dialog_avatar_options, null)
        val dialog = AlertDialog.Builder(activity).setView(content).create()
        val rows = arrayOf(
            R.id.avatar_option_camera to cameraCallback,
            R.id.avatar_option_album to albumCallback,
            R.id.avatar_option_default to defaultCallback)
        for ((id, callback) in rows) {
            content.findViewById<View>(id).setOnClickListener { row ->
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

    /**
     * Opens the crop screen on a picture: [type] 1 when [imageRes] is a Uri, 2 when it is a file
     * path. The cropped bytes come back on result 5 (ClipImageActivity.getClipResult()).
     */
    @JvmStatic
    fun launchImageIntent(activity: Activity, type: Int, imageRes: String) {
        val intent = Intent(activity, ClipImageActivity::class.java)
        intent.putExtra("image_res", imageRes)
        intent.putExtra("image_res_type", type)
        activity.startActivityForResult(intent, 5)
    }

    @JvmStatic
    fun chooseFromAlbum(activity: Activity) {
        activity.startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 10)
    }

    /** The camera writes the photo where the screens read it on result 11. */
    @JvmStatic
    fun takePhoto(activity: Activity) {
        val file = File(getPhotoDir() + "/" + activity.getString(R.string.photo_path) + "head_pic.jpg")
        file.parentFile?.mkdirs()
        val uri = FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", file)
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        activity.startActivityForResult(intent, 11)
    }
}
