package com.vivo.childrenmode.contract

import android.app.Activity
import android.graphics.Bitmap
import android.view.View
import com.vivo.childrenmode.bean.RoleBean
import com.vivo.childrenmode.ui.view.BirthdayPicker

/**
 * The first-run guide that asks for the child's profile (avatar, nickname, sex, birthday), and
 * the presenter that fills it in and saves it, or skips it.
 */
interface RoleGuideContract {
    interface View2 {
        fun setPresenter(o: Any)

        fun hideLoading()

        /** The avatar's options: the default avatar, the album or the camera. */
        fun showOptionsDialog(cancelListener: View.OnClickListener?, chooseAlbumListener: View.OnClickListener?,
                              takePhotoListener: View.OnClickListener?)

        fun showBirthdayDialog(roleBean: RoleBean, onBirthdaySetListener: BirthdayPicker.OnBirthdaySetListener)

        /** A null [avatar] shows the default one. */
        fun showAvatar(avatar: Bitmap?, isBoy: Boolean)

        fun showNickName(nickName: String)

        fun showBirthday(birthday: String)

        fun showSex(sex: Int)

        fun setClickEnabled(enabled: Boolean)

        fun setPositiveButtonEnabled(enabled: Boolean)
    }

    interface Presenter {
        fun start()

        fun onNickNameChanged(nickName: String)

        fun setSex(sex: Int)

        fun chooseAvatar(activity: Activity)

        fun chooseBirthday(activity: Activity)

        /** The cropped avatar's bytes; null or empty keeps the avatar. */
        fun onAvatarCropped(bytes: ByteArray?)

        /** Leaves the guide without a profile; the home tab offers to go on creating it later. */
        fun skip(activity: Activity)

        /** Saves the profile and leaves the guide to the main screen; an empty nickname is refused. */
        fun back(activity: Activity)

        /** The step after the profile, opened for [requestCode]: in this version the main screen. */
        fun nextStep(activity: Activity, requestCode: Int)
    }
}
