package com.vivo.childrenmode.contract

import android.graphics.Bitmap
import com.vivo.childrenmode.bean.RoleBean
import com.vivo.childrenmode.ui.view.BirthdayPicker

/**
 * The parent's screen that creates or edits the child's profile, and the presenter that edits a
 * copy of it and saves it on submit.
 */
interface RoleEditContract {
    interface View : BaseView<Presenter> {
        /** An existing profile, to edit. */
        fun showRoleInfo(role: RoleBean)

        /** No profile yet: a new one. */
        fun showCreateState()

        fun showOptionsDialog(cameraCallback: android.view.View.OnClickListener?, albumCallback: android.view.View.OnClickListener?,
                              defaultCallback: android.view.View.OnClickListener?)

        fun showBirthdayPicker(roleBean: RoleBean, listener: BirthdayPicker.OnBirthdaySetListener)

        /** A null [bitmap] shows the default avatar. */
        fun showAvatar(bitmap: Bitmap?, showBorder: Boolean)

        fun showBirthday(birthday: String)

        fun showSex(sex: Int)
    }

    interface Presenter : BasePresenter {
        fun start()

        fun onNickNameChanged(nickName: String)

        fun onSexChanged(sex: Int)

        fun onBirthdayClick()

        fun onAvatarClick()

        /** The cropped avatar's bytes; null or empty keeps the avatar. */
        fun setAvatar(bytes: ByteArray?)

        /** Saves the profile and closes the screen; an empty nickname is refused. */
        fun onSubmit()
    }
}
