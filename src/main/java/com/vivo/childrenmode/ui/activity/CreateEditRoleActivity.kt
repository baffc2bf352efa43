/*
 * Edits an existing child role or creates a new one, as the view side of RoleEditContract. Its
 * setup order is fixed: onCreate installs a RoleEditPresenter before super.onCreate, and initData
 * then wires the clicks and nickname watcher before presenter.start(). User actions are forwarded
 * to the presenter, which answers through the show* methods. The avatar flow runs through
 * onActivityResult: a camera result (11) or album result (10) launches the clipping step, and the
 * clip result (5) passes the bytes from ClipImageActivity.getClipResult() to presenter.setAvatar.
 * Every view access looks up mRoleEditCommonView again by id.
 */
package com.vivo.childrenmode.ui.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.LinearLayout
import com.vivo.childrenmode.R
import com.vivo.childrenmode.bean.RoleBean
import com.vivo.childrenmode.common.util.DeviceUtils
import com.vivo.childrenmode.contract.RoleEditContract
import com.vivo.childrenmode.model.MainModel
import com.vivo.childrenmode.presenter.RoleEditPresenter
import com.vivo.childrenmode.ui.view.BirthdayPicker
import com.vivo.childrenmode.ui.view.RoleEditCommonView
import com.vivo.childrenmode.ui.view.helper.DialogFactory
import com.vivo.common.BbkTitleView

class CreateEditRoleActivity : BaseActivity<RoleEditContract.Presenter>(), View.OnClickListener, RoleEditContract.View {
    /**
     * Built once, with the callbacks of the first showOptionsDialog call; later calls reuse it and
     * ignore the callbacks they pass.
     */
    private var dialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        setPresenter(RoleEditPresenter(this, MainModel.getInstance(), this))
        super.onCreate(savedInstanceState)
    }

    override fun initData(savedInstanceState: Bundle?) {
        setContentView(R.layout.create_edit_role_layout)
        setTitleLeftButtonIcon(BbkTitleView.TITLE_BTN_BACK)
        DeviceUtils.hideKeyboard(titleLeftButton)
        // onClick below branches on the ids of the controls inside this view.
        findViewById<RoleEditCommonView>(R.id.mRoleEditCommonView).setOnClickListener(this)
        findViewById<RoleEditCommonView>(R.id.mRoleEditCommonView).addNickNameWatcher(object
            : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The whole text goes to the presenter after each edit. A null Editable becomes
                // the string "null" through Kotlin's nullable toString.
                presenter!!.onNickNameChanged(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        findViewById<LinearLayout>(R.id.mRootLayout).setOnClickListener {
            findViewById<RoleEditCommonView>(R.id.mRoleEditCommonView).clearNickNameFocus()
        }
        // start() runs last, once the layout and listeners exist, so any show callback it triggers
        // finds them ready.
        val mPresenter = presenter
        mPresenter?.start()
    }

    override fun showRoleInfo(role: RoleBean) {
        setTitle(R.string.children_roles)
        findViewById<RoleEditCommonView>(R.id.mRoleEditCommonView).setNickName(role.nickname)
        findViewById<RoleEditCommonView>(R.id.mRoleEditCommonView).setBirthday(role.displayBirthday)
        findViewById<RoleEditCommonView>(R.id.mRoleEditCommonView).setAvatar(role.displayAvatar)
        findViewById<RoleEditCommonView>(R.id.mRoleEditCommonView).setSex(role.sex)
        findViewById<RoleEditCommonView>(R.id.mRoleEditCommonView).setShowAvatarBorder(role.isPreSchool)
        // Edit mode enables the submit button at once. Create mode starts it disabled, and only
        // showBirthday enables it.
        findViewById<RoleEditCommonView>(R.id.mRoleEditCommonView).setPositiveBtnEnable(true)


    }

    override fun showCreateState() {
        setTitle(R.string.create_children_roles)
        showTitleRightButton()
        findViewById<RoleEditCommonView>(R.id.mRoleEditCommonView).setPositiveBtnEnable(false)
        // A null bitmap selects the default ic_boy avatar, shown with a border.
        showAvatar(null,true)
    }

    override fun showOptionsDialog(cameraCallback: View.OnClickListener?, albumCallback: View.OnClickListener?, defaultCallback: View.OnClickListener?) {
        if (dialog == null) {
            dialog = DialogFactory.createOptionsDialog(this,cameraCallback,albumCallback,defaultCallback)
        }
        dialog!!.show()
    }

    override fun showBirthdayPicker(roleBean: RoleBean, listener: BirthdayPicker.OnBirthdaySetListener) {
        DialogFactory.createBirthdayDialog(this,roleBean,listener,R.string.create_edit_birthday_title).show()
    }

    override fun showAvatar(bitmap: Bitmap?, showBorder: Boolean) {
        findViewById<RoleEditCommonView>(R.id.mRoleEditCommonView).setShowAvatarBorder(showBorder)
        if (bitmap != null) {
            findViewById<RoleEditCommonView>(R.id.mRoleEditCommonView).setAvatar(bitmap)
        } else {
            val drawable : Drawable = resources.getDrawable(R.drawable.ic_boy,null)
            // Only a BitmapDrawable yields a bitmap. Any other drawable type leaves the current
            // avatar in place.
            if (drawable is BitmapDrawable) {
                findViewById<RoleEditCommonView>(R.id.mRoleEditCommonView).setAvatar(drawable.bitmap)
            }
        }
    }

    override fun showBirthday(birthday: String) {
        findViewById<RoleEditCommonView>(R.id.mRoleEditCommonView).setBirthday(birthday)
        findViewById<RoleEditCommonView>(R.id.mRoleEditCommonView).setPositiveBtnEnable(true)
    }

    override fun showSex(sex: Int) {
        findViewById<RoleEditCommonView>(R.id.mRoleEditCommonView).setSex(sex)
    }

    override fun onClick(v: View?) {
        // Focus is cleared on every click, including ids that match no branch.
        findViewById<RoleEditCommonView>(R.id.mRoleEditCommonView).clearNickNameFocus()
        when(v?.id){
            // Girl maps to sex 1 and boy to sex 0, as in RoleBean.
            R.id.mLtPrincessCb -> presenter!!.onSexChanged(1)
            R.id.mLtPrinceCb -> presenter!!.onSexChanged(0)
            R.id.mEditBirthdayTv -> presenter!!.onBirthdayClick()
            R.id.mAvatarIv -> presenter!!.onAvatarClick()
            R.id.mPositiveBtnTv -> presenter!!.onSubmit()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled camera, album or clip step returns another result code and is ignored, so
        // the current avatar stays.
        if(resultCode == Activity.RESULT_OK){
            when(requestCode){
               // photo taken by the camera: clip it from its file path
               11 -> {
                   val imagePath = DialogFactory.getPhotoDir() + '/' + getString(R.string.photo_path) + "head_pic.jpg"
                   // Type 2 with a file path and type 1 with a uri string match the image_res_type
                   // values that ClipImageActivity reads.
                   DialogFactory.launchImageIntent(this,2,imagePath)
               }
               // image picked from the album: clip it from its uri
               10 -> {
                   val uri = data?.data
                    // An album result without a uri starts no clipping.
                    if (uri != null) {
                        DialogFactory.launchImageIntent(this,1,uri.toString())
                    }
               }
               // clipping finished
               5 -> {
                   // The bytes can be null or empty, because ClipImageActivity returns RESULT_OK
                   // even when cropping failed.
                   presenter!!.setAvatar(ClipImageActivity.getClipResult())
               }
            }
        }
    }



}
