package com.vivo.childrenmode.presenter

import android.app.Activity
import android.view.View
import com.vivo.childrenmode.bean.RoleBean
import com.vivo.childrenmode.contract.RoleGuideContract
import com.vivo.childrenmode.manager.UserInfoManager
import com.vivo.childrenmode.model.PreferenceModel
import com.vivo.childrenmode.ui.view.BBKDatePicker
import com.vivo.childrenmode.ui.view.BirthdayPicker
import com.vivo.childrenmode.ui.view.helper.DialogFactory
import com.vivo.childrenmode.util.LogUtil2
import java.util.Calendar

/**
 * Fills a new profile (a boy until the sex is chosen, as the guide's default avatar shows) and
 * saves it into UserInfoManager's role when the guide completes. Completing or skipping marks the
 * guide as shown, so the start does not open it again.
 */
class RoleGuidePresenterImpl(private val view: RoleGuideContract.View2) : RoleGuideContract.Presenter {
    private val role = RoleBean().apply { sex = RoleBean.ROLE_BOY }

    init {
        view.setPresenter(this)
    }

    override fun start() {
        view.showSex(role.sex)
        view.setPositiveButtonEnabled(false)
        view.hideLoading()
    }

    override fun onNickNameChanged(nickName: String) {
        role.nickname = nickName
        view.setPositiveButtonEnabled(nickName.isNotBlank())
    }

    override fun setSex(sex: Int) {
        role.sex = sex
        view.showSex(sex)
        view.showAvatar(role.displayAvatar, role.isPreSchool)
    }

    override fun chooseAvatar(activity: Activity) {
        view.showOptionsDialog(View.OnClickListener {
            role.headPic = null
            view.showAvatar(role.displayAvatar, role.isPreSchool)
        }, View.OnClickListener { DialogFactory.chooseFromAlbum(activity) },
            View.OnClickListener { DialogFactory.takePhoto(activity) })
    }

    override fun chooseBirthday(activity: Activity) {
        view.showBirthdayDialog(role, object : BirthdayPicker.OnBirthdaySetListener {
            override fun onDateSet(picker: BBKDatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
                role.birthday = dateOf(year, monthOfYear, dayOfMonth)
                view.showBirthday(role.displayBirthday!!)
                view.showAvatar(role.displayAvatar, role.isPreSchool)
            }
        })
    }

    override fun onAvatarCropped(bytes: ByteArray?) {
        if (bytes == null || bytes.isEmpty()) {
            return
        }
        role.headPic = bytes
        view.showAvatar(role.headBitmap, role.isPreSchool)
    }

    override fun skip(activity: Activity) {
        leave(activity)
    }

    override fun back(activity: Activity) {
        if (role.nickname.isNullOrBlank()) {
            LogUtil2.d(TAG, "no nickname: the profile is not saved")
            return
        }
        role.createRoleDone = RoleBean.CREATE_ROLE_DONE
        role.timeStamp = System.currentTimeMillis()
        UserInfoManager.getUserInfo().copyToSave(role)
        leave(activity)
    }

    /** This version has no page after the profile: the next step is the main screen under the guide. */
    override fun nextStep(activity: Activity, requestCode: Int) {
        back(activity)
    }

    private fun leave(activity: Activity) {
        PreferenceModel.getInstance().setCreateRoleGuideShow(true)
        activity.finish()
    }

    companion object {
        private const val TAG = "CM.RoleGuidePresenter"

        /** The date's midnight in the device's time zone, in milliseconds. */
        fun dateOf(year: Int, monthOfYear: Int, dayOfMonth: Int): Long {
            val date = Calendar.getInstance()
            date.clear()
            date.set(year, monthOfYear, dayOfMonth)
            return date.timeInMillis
        }
    }
}
