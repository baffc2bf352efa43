/*
 * Runs the guided first-role setup screen. A RoleEditCommonView holds the avatar, nickname, sex
 * and birthday fields, and each user action is handed to a RoleGuideContract.Presenter, which
 * answers through the View2 callbacks here to update the form, open dialogs or enable buttons.
 * onCreate builds the presenter, registers the receiver, lays out the views and only then calls
 * start on the presenter. clickEnabled, which only the presenter changes through setClickEnabled,
 * gates every click handled by onClick. Results from the image and next-step activities come back
 * through onActivityResult, which either relaunches an image intent or hands the cropped result to
 * the presenter.
 */
package com.vivo.childrenmode.ui.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewTreeObserver
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.vivo.childrenmode.ChildrenModeAppLication
import com.vivo.childrenmode.R
import com.vivo.childrenmode.contract.RoleGuideContract
import com.vivo.childrenmode.bean.RoleBean
import com.vivo.childrenmode.common.report.tracker.ExposureTracker
import com.vivo.childrenmode.common.util.DeviceUtils
import com.vivo.childrenmode.manager.UserInfoManager
import com.vivo.childrenmode.presenter.RoleGuidePresenterImpl
import com.vivo.childrenmode.ui.view.BirthdayPicker
import com.vivo.childrenmode.ui.view.RoleEditCommonView
import com.vivo.childrenmode.ui.view.helper.DialogFactory
import com.vivo.childrenmode.util.LogUtil2

class CreateRoleGuideActivity : Activity(), View.OnClickListener, RoleGuideContract.View2 {
    /**
     * Passed to presenter.nextStep; onActivityResult matches it against the incoming code and then
     * clears the activity stack on RESULT_OK.
     */
    private val requestCode = 20
    /**
     * Every use dereferences this with !!, so it must be set before any callback fires; onCreate
     * sets it, and setPresenter or attachPresenter can replace it.
     */
    private var presenter: RoleGuideContract.Presenter? = null
    /**
     * Created on the first showOptionsDialog call and reused afterwards, so listeners passed on
     * later calls are not applied.
     */
    private var dialog: AlertDialog? = null
    // dialog for choose birthday.
    private var birthdayDialog: BirthdayPicker? = null
    /**
     * Last measured gap in pixels between the screen height and the bottom of the visible frame;
     * the layout listener acts only when this changes.
     */
    private var keyboardHeight = 0
    private var clickEnabled = true

    override fun setPresenter(o: Any) {
        attachPresenter(o as RoleGuideContract.Presenter)
    }

    override fun onBackPressed() {
        goBack()
    }

    fun goBack() {
        presenter!!.back(this)
    }

    /**
     * Treats a system-dialog close with reason "homekey" like the back key, then shows a reminder
     * toast; it is registered in onCreate and unregistered in onDestroy.
     */
    private val homeKeyReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            LogUtil2.debug(TAG, " action: $action")
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS == action) {
                val reason = intent.getStringExtra("reason")
                if ("homekey" == reason) {
                    presenter!!.back(this@CreateRoleGuideActivity)
                    showCreateRoleTip()
                }
            }
        }
    }

    private fun showCreateRoleTip() {
        // The toast is skipped only when createRoleDone equals 1.
        if (UserInfoManager.getInstance().createRoleDone != 1) {
            Toast.makeText(this, R.string.cotinue_create_role, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DeviceUtils.setImmersive(this)
        presenter = RoleGuidePresenterImpl(this)
        registerReceiver(homeKeyReceiver, IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
        initViews()
        initData()
        ExposureTracker.getInstance().start()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (dialog != null) {
            dialog!!.dismiss()
            dialog = null
        }
        if (birthdayDialog != null) {
            birthdayDialog!!.dismiss()
            birthdayDialog = null
        }
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(homeKeyReceiver)
    }

    private fun initViews() {
        setContentView(R.layout.create_role_guide_layout)
        val mSkipTv = findViewById<View>(R.id.mSkipTv) as TextView
        mSkipTv.setOnClickListener(this)
        val mRoleEditCommonView = findViewById<View>(R.id.mRoleEditCommonView) as RoleEditCommonView
        mRoleEditCommonView.setOnClickListener(this)
        // Posted so it runs after setContentView finishes and the view is attached; with a null
        // bitmap and true, it shows the default ic_boy image with the boy border.
        mRoleEditCommonView.post { showAvatar(null, true) }
        mRoleEditCommonView.addNickNameWatcher(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Every edit, including clearing the field, is forwarded as a string; the positive
                // button starts disabled below and only setPositiveButtonEnabled changes it later.
                presenter!!.onNickNameChanged(s.toString())
            }
        })
        mRoleEditCommonView.setPositiveBtnEnable(false)

        val mRootLayout = findViewById<View>(R.id.mRootLayout) as RelativeLayout
        // Tapping empty background takes focus away from the nickname field.
        mRootLayout.setOnClickListener { findViewById<RoleEditCommonView>(R.id.mRoleEditCommonView).clearNickNameFocus() }
        val displayMetrics = resources.displayMetrics
        val layoutHeight = displayMetrics.heightPixels
        LogUtil2.debug(TAG, " layoutHeight: $layoutHeight")
        // hide the skip button while the soft keyboard takes up the bottom of the screen
        mRootLayout.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val r = Rect()
                findViewById<View>(R.id.mRootLayout).getWindowVisibleDisplayFrame(r)
                // For example, a 2340 px screen whose visible frame ends at 1500 gives 840, which
                // is over 300, so skip is hidden; when the keyboard closes, bottom returns to
                // 2340, delta is 0 and skip shows again.
                val deltaHeight = layoutHeight - r.bottom
                LogUtil2.debug(TAG, " deltaHeight: $deltaHeight")
                // Global layout fires often, so visibility is only touched when the gap changes.
                if (keyboardHeight != deltaHeight) {
                    keyboardHeight = deltaHeight
                    if (deltaHeight > 300) {
                        val mSkipTv = findViewById<View>(R.id.mSkipTv) as TextView
                        mSkipTv.visibility = View.INVISIBLE
                    } else {
                        val mSkipTv = findViewById<View>(R.id.mSkipTv) as TextView
                        mSkipTv.visibility = View.VISIBLE
                    }
                }
            }
        })
    }

    private fun initData() {
        presenter!!.start()
    }

    override fun hideLoading() {
        // INVISIBLE keeps the loading view's space in the layout instead of collapsing it.
        val ll = findViewById<View>(R.id.mLoadingView) as TextView
        ll.visibility = View.INVISIBLE
    }

    override fun showOptionsDialog(cancelListener: View.OnClickListener?,
                                   chooseAlbumListener: View.OnClickListener?,
                                   takePhotoListener: View.OnClickListener?) {
        if (dialog == null) {
            dialog = DialogFactory.createOptionsDialog(this, takePhotoListener, chooseAlbumListener, cancelListener)
        }
        dialog!!.show()
    }

    override fun showBirthdayDialog(roleBean: RoleBean,
                                    onBirthdaySetListener: BirthdayPicker.OnBirthdaySetListener) {
        if (birthdayDialog == null) {
            birthdayDialog = DialogFactory.createBirthdayDialog(this, roleBean, onBirthdaySetListener,
                                                                R.string.create_edit_birthday_title)
        }
        birthdayDialog!!.show()
    }

    override fun showAvatar(avatar: Bitmap?, isBoy: Boolean) {
        findViewById<RoleEditCommonView>(R.id.mRoleEditCommonView).setShowAvatarBorder(isBoy)
        if (avatar == null) {
            // Fallback for a null avatar; if the resource does not load as a BitmapDrawable, the
            // avatar is left unchanged.
            val drawable = resources.getDrawable(R.drawable.ic_boy, null)
            if (drawable is BitmapDrawable) {
                findViewById<RoleEditCommonView>(R.id.mRoleEditCommonView).setAvatar(drawable.bitmap)
            }
        } else {
            findViewById<RoleEditCommonView>(R.id.mRoleEditCommonView).setAvatar(avatar)
        }
    }

    override fun showNickName(nickName: String) {
        findViewById<RoleEditCommonView>(R.id.mRoleEditCommonView).setNickName(nickName)
    }

    override fun showBirthday(birthday: String) {
        findViewById<RoleEditCommonView>(R.id.mRoleEditCommonView).setBirthday(birthday)
    }

    override fun showSex(sex: Int) {
        findViewById<RoleEditCommonView>(R.id.mRoleEditCommonView).setSex(sex)
    }

    override fun setClickEnabled(enabled: Boolean) {
        clickEnabled = enabled
    }

    override fun setPositiveButtonEnabled(enabled: Boolean) {
        // The safe call makes this a no-op when the view is not found.
        findViewById<RoleEditCommonView>(R.id.mRoleEditCommonView)?.setPositiveBtnEnable(enabled)
    }

    fun attachPresenter(presenter: RoleGuideContract.Presenter) {
        this.presenter = presenter
    }

    override fun onClick(v: View) {
        // While the presenter has clicks disabled, every button here is ignored and nickname focus
        // is not cleared.
        if (!clickEnabled) {
            return
        }
        //清除焦点
        findViewById<RoleEditCommonView>(R.id.mRoleEditCommonView).clearNickNameFocus()
        when (v.id) {
            R.id.mNegativeBtnTv -> {
                // The tracker is stopped when the user moves on from this screen.
                presenter!!.nextStep(this, requestCode)
                ExposureTracker.getInstance().stop()
            }
            R.id.mAvatarIv -> presenter!!.chooseAvatar(this)
            // The princess option sends 1 and the prince option sends 0.
            R.id.mLtPrincessCb -> presenter!!.setSex(1)
            R.id.mLtPrinceCb -> presenter!!.setSex(0)
            R.id.mSkipTv -> presenter!!.skip(this)
            R.id.mEditBirthdayTv ->{
                presenter!!.chooseBirthday(this)
                // Click reports use "2" for the birthday field and "1" for the positive button.
                ExposureTracker.getInstance().reportClick("2")
                }
            R.id.mPositiveBtnTv -> {
                presenter!!.back(this)
                ExposureTracker.getInstance().reportClick("1")
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results that are not RESULT_OK are dropped for every request code.
        if (resultCode == Activity.RESULT_OK) {
            // Request 10 reads a Uri from the result data and skips the relaunch when it is null;
            // request 11 reads nothing from data and rebuilds a fixed path from the photo
            // directory, the photo_path string and head_pic.jpg.
            if (requestCode == 10) {
                val uri = data?.data
                if (uri != null) {
                    DialogFactory.launchImageIntent(this, 1, uri.toString())
                }
            } else if (requestCode == 11) {
                val imgPath = (DialogFactory.getPhotoDir() + "/" + getString(R.string.photo_path)
                        + "head_pic.jpg")
                DialogFactory.launchImageIntent(this, 2, imgPath)
            } else if (requestCode == 5) {
                // Request 5 passes whatever ClipImageActivity.getClipResult holds to the
                // presenter.
                presenter!!.onAvatarCropped(ClipImageActivity.getClipResult())
            } else if (requestCode == this.requestCode) {
                // The tracker may be null, in which case nothing is cleared.
                val activityTracker = ChildrenModeAppLication.getInstance().activityTracker
                activityTracker?.clearStack()
            }
        }
    }

    /**
     * Every launch through this override uses no enter animation and a fade exit.
     */
    override fun startActivity(intent: Intent?) {
        super.startActivity(intent)
        overridePendingTransition(0, R.anim.fragment_fade_exit)
    }

    companion object {
        private const val TAG = "CM.CRGActivity"
    }
}
