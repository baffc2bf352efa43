/*
 * Screen for managing the specific password: the change entry opens SetSpecificActivity, and the
 * close entry asks for confirmation before SpecificPwdUtils turns the password off and the screen
 * finishes. initViews builds the layout and wires both entries and the title bar back button. The
 * confirmation dialog is kept in a field. When ConfigUtils reports a configuration change,
 * onResume calls redisplayDialog, which rebuilds the dialog from current resources.
 */
package com.vivo.appcontrol.specificpwd

import android.content.DialogInterface
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.facade.annotation.Route
import com.vivo.childrenmode.app_baselib.ui.activity.BaseActivity
import com.vivo.childrenmode.app_baselib.ui.widget.TitleBar
import com.vivo.childrenmode.app_baselib.util.ConfigUtils
import com.vivo.childrenmode.util.LogUtil2 as LogUtils
import com.vivo.childrenmode.app_baselib.util.SpecificPwdUtils
import com.vivo.childrenmode.app_baselib.util.StyleUtils
import com.vivo.childrenmode.app_control.R

/**
 * Registered with ARouter under this path, so it can be opened by route string as well as by
 * class.
 */
@Route(path = "/app_control/SpecificPasswordActivity")
class SpecificPasswordActivity : BaseActivity<SpecificPasswordViewModel>(), View.OnClickListener {
    private lateinit var mChangePwdTv: TextView
    private lateinit var mClosePwdTv: TextView
    private var pwdLayout: View? = null
    private lateinit var mTitleView: TitleBar
    /**
     * Last dialog built by showCloseDialog; null until the close entry is first tapped, and
     * replaced each time the dialog is rebuilt.
     */
    private var dialog: android.app.AlertDialog? = null
    private lateinit var mRoot: FrameLayout

    override fun initViews() {
        LogUtils.d(TAG, "initViews hasspecific " + SpecificPwdUtils.hasSpecificPwd())
        // The decor view is painted white before the layout is set, so the window behind the
        // content is white as well.
        window.decorView.setBackgroundColor(this.resources.getColor(R.color.white))
        setContentView(R.layout.activity_specific_password)
        mRoot = findViewById(R.id.activity_root_view)
        mChangePwdTv = findViewById(R.id.specific_pwd_change_tv)
        // Both text entries share this activity as their listener; onClick tells them apart by
        // view id.
        mChangePwdTv.setOnClickListener(this)
        mClosePwdTv = findViewById(R.id.specific_pwd_close_tv)
        mClosePwdTv.setOnClickListener(this)
        pwdLayout = findViewById(R.id.specific_pwd_layout) as View
        mTitleView = findViewById(R.id.title_view)
        mTitleView.setLeftButtonText(getString(R.string.specific_pwd_title_text))
        // The title bar back button only finishes the screen and leaves the password unchanged.
        mTitleView.setOnBackButtonClick(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // The dialog is rebuilt only after a reported configuration change; a plain resume leaves
        // any open dialog as it is.
        if (ConfigUtils.isConfigurationChanged()) {
            redisplayDialog()
        }
    }

    fun redisplayDialog() {
        // Nothing is rebuilt unless a dialog exists and is still showing, so a resume after the
        // user closed it does not bring it back.
        if (null != dialog && dialog!!.isShowing) {
            dialog!!.dismiss()
            // The old dialog is dismissed first and a new one is built 200 ms later through
            // mRoot's queue, unless the activity is finishing or destroyed by then.
            // showCloseDialog creates a fresh builder from current resources and
            // replaces the stored dialog reference.
            mRoot.postDelayed(Runnable {
                if (!isDestroyed && !isFinishing) {
                    showCloseDialog()
                }
            }, 200)
        }
    }

    override fun initViewModel() {
        // NewInstanceFactory builds the view model through its no-argument constructor; the
        // instance is scoped to this activity and handed to BaseActivity.
        val viewModel = ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(SpecificPasswordViewModel::class.java)
        this.bindViewModel(viewModel)
    }

    override fun initData() {
    }

    override fun onClick(v: View?) {
        if (v == null) {
            return
        }
        val id = v.id
        if (id == R.id.specific_pwd_change_tv) {
            val intent = Intent(this, SetSpecificActivity::class.java)
            // Passes 0 under the key "jump_to_set_specific" for SetSpecificActivity to read; this
            // screen stays on the back stack.
            intent.putExtra("jump_to_set_specific", 0)
            startActivity(intent)
        } else if (id == R.id.specific_pwd_close_tv) {
            // Tapping close only asks; the password stays on until the positive button is pressed.
            showCloseDialog()
        }
    }

    private fun showCloseDialog() {
        val builder = android.app.AlertDialog.Builder(this,
                R.style.DialogStyle)
        builder.setTitle(R.string.tips)
        builder.setMessage(R.string.specific_pwd_close_tips)
        builder.setPositiveButton(R.string.answer_ok,
                object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        // Turns the password off and then finishes this screen; no result is
                        // returned to the caller.
                        SpecificPwdUtils.closeSpecificPwd()
                        finish()
                    }
                })
        builder.setNegativeButton(R.string.cancel,
                object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface,
                            which: Int) {
                        // The dismiss is skipped once the activity is finishing or destroyed.
                        if (!isDestroyed && !isFinishing) {
                            dialog.dismiss()
                        }
                    }
                })
        builder.setOnKeyListener(object : DialogInterface.OnKeyListener {
            override fun onKey(dialog: DialogInterface,
                    keyCode: Int,
                    event: KeyEvent): Boolean {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (!isDestroyed && !isFinishing) {
                        dialog.dismiss()
                    }
                }
                // Returning false leaves the key unconsumed, so the dialog's own back handling
                // still runs after this dismiss.
                return false
            }
        })
        // Stored before show so that redisplayDialog can find and dismiss this instance later.
        dialog = builder.create()
        dialog!!.show()
        // Buttons are styled after show because AlertDialog creates its buttons only once shown;
        // before that, getButton would return null.
        if (StyleUtils.isNewStyle()) {
            dialog!!.getButton(android.app.AlertDialog.BUTTON_NEGATIVE)
                    .setTextColor(resources.getColor(R.color.black))
            dialog!!.getButton(android.app.AlertDialog.BUTTON_POSITIVE)
                    .setTextColor(resources
                            .getColor(R.color.childrenmode_alert_delete_color))
            // In the new style only the positive (closing) button gets the delete color and
            // background; otherwise both buttons share one color.
            dialog!!.getButton(android.app.AlertDialog.BUTTON_POSITIVE)
                    .setBackgroundResource(
                            R.drawable.chilrenmode_dialog_btn_background_delete)
        } else {
            dialog!!.getButton(android.app.AlertDialog.BUTTON_NEGATIVE)
                    .setTextColor(resources.getColor(R.color.specific_pwd_btn_color))
            dialog!!.getButton(android.app.AlertDialog.BUTTON_POSITIVE)
                    .setTextColor(resources.getColor(R.color.specific_pwd_btn_color))
        }
    }
    companion object {
        private const val TAG = "SpecificPwd_Settings"
    }
}
