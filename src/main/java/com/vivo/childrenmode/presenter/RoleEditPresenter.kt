/*
 * Edits a working RoleBean and saves it only on submit. Each change updates the copy and redraws
 * the view. The avatar is redrawn after a change of sex or birthday, because the default avatar
 * depends on both the sex and isPreSchool. onSubmit refuses a blank nickname; otherwise it marks
 * the copy done, timestamps it, copies it into UserInfoManager's role and finishes the activity.
 */
package com.vivo.childrenmode.presenter

import android.app.Activity
import android.view.View
import com.vivo.childrenmode.R
import com.vivo.childrenmode.bean.RoleBean
import com.vivo.childrenmode.contract.ModelCallback
import com.vivo.childrenmode.contract.RoleEditContract
import com.vivo.childrenmode.manager.UserInfoManager
import com.vivo.childrenmode.ui.view.BBKDatePicker
import com.vivo.childrenmode.ui.view.BirthdayPicker
import com.vivo.childrenmode.ui.view.helper.DialogFactory

/**
 * Edits a copy of the child's profile (UserInfoManager's role) and saves it on submit; with no
 * profile yet the copy starts as a new one (a boy, as the default avatar shows). [model] is the
 * desktop model the screen hands over: the profile is not part of it.
 */
class RoleEditPresenter(private val view: RoleEditContract.View, model: ModelCallback.Model,
                        private val activity: Activity) : RoleEditContract.Presenter {
    /**
     * The saved profile is not touched until onSubmit.
     */
    private val role = RoleBean()

    override fun start() {
        val saved = UserInfoManager.getUserInfo()
        // Only a profile marked done is loaded for editing; otherwise the screen shows the create
        // state.
        if (saved.createRoleDone == RoleBean.CREATE_ROLE_DONE) {
            role.copy(saved)
            view.showRoleInfo(role)
        } else {
            role.sex = RoleBean.ROLE_BOY
            view.showCreateState()
            view.showSex(role.sex)
        }
    }

    override fun onNickNameChanged(nickName: String) {
        role.nickname = nickName
    }

    override fun onSexChanged(sex: Int) {
        role.sex = sex
        view.showSex(sex)
        // The avatar is redrawn because the default avatar changes with the sex.
        view.showAvatar(role.displayAvatar, role.isPreSchool)
    }

    override fun onBirthdayClick() {
        view.showBirthdayPicker(role, object : BirthdayPicker.OnBirthdaySetListener {
            override fun onDateSet(picker: BBKDatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
                // dateOf gives midnight of the chosen date in the device's time zone;
                // displayBirthday is then taken to be non-null.
                role.birthday = RoleGuidePresenterImpl.dateOf(year, monthOfYear, dayOfMonth)
                view.showBirthday(role.displayBirthday!!)
                view.showAvatar(role.displayAvatar, role.isPreSchool)
            }
        })
    }

    override fun onAvatarClick() {
        // The buttons are take photo, choose from album, and reset. The reset button clears
        // headPic so the default avatar shows again.
        view.showOptionsDialog(View.OnClickListener { DialogFactory.takePhoto(activity) },
            View.OnClickListener { DialogFactory.chooseFromAlbum(activity) },
            View.OnClickListener {
                role.headPic = null
                view.showAvatar(role.displayAvatar, role.isPreSchool)
            })
    }

    override fun setAvatar(bytes: ByteArray?) {
        // Null or empty bytes are ignored, and the current avatar stays.
        if (bytes == null || bytes.isEmpty()) {
            return
        }
        role.headPic = bytes
        // The picked photo's bitmap is shown instead of the default avatar.
        view.showAvatar(role.headBitmap, role.isPreSchool)
    }

    override fun onSubmit() {
        // A blank nickname stops the save; only a toast is shown and the screen stays open.
        if (role.nickname.isNullOrBlank()) {
            view.showToast(activity.getString(R.string.role_nickname_empty))
            return
        }
        role.createRoleDone = RoleBean.CREATE_ROLE_DONE
        role.timeStamp = System.currentTimeMillis()
        // copyToSave gets the finished copy, with the done flag and timestamp already set.
        UserInfoManager.getUserInfo().copyToSave(role)
        activity.finish()
    }
}
