/*
 * Shows a reason dialog chosen by an integer reason from the launch intent and finishes the
 * activity when that dialog is dismissed. onCreate flags the password dialog as showing in the
 * control service, sends a local music-pause broadcast, builds the dialog through initViews and
 * registers for home key presses; onDestroy clears those flags, unregisters and dismisses a
 * still-open dialog. On each resume, if ReasonDialog reports a pending reason while the activity
 * is in the foreground and child mode state is 1, jumpToReasonPage turns the dialog code back into
 * a reason code and opens the lock-screen password verify page. Because of this round trip, the
 * reason-to-code table in initViews and the code-to-reason table in jumpToReasonPage must be kept
 * in step.
 */
package com.vivo.appcontrol.password

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.vivo.appcontrol.password.widget.ReasonDialog
import com.vivo.appcontrol.remind.manager.LowBatteryRemindManager
import com.vivo.appcontrol.remind.manager.RemindDispatcher
import com.vivo.appcontrol.remind.manager.RemindManager
import com.vivo.appcontrol.settingoption.SettingOptionActivity
import com.vivo.childrenmode.activity.VerifyLockScreenPwdActivity
import com.vivo.childrenmode.app_baselib.data.settingoption.SettingOptionType
import com.vivo.childrenmode.app_baselib.interfacepackage.moduleservice.IAppModuleService
import com.vivo.childrenmode.app_baselib.interfacepackage.moduleservice.ICommonModuleService
import com.vivo.childrenmode.app_baselib.receiver.HomeKeyPressReceiver
import com.vivo.childrenmode.app_baselib.util.ChildModeManager
import com.vivo.childrenmode.common.util.DeviceUtils
import com.vivo.childrenmode.app_baselib.util.DialogStateUtils
import com.vivo.childrenmode.app_baselib.util.ForegroundUtils
import com.vivo.childrenmode.common.util.DeviceUtils as ScreenUtils
import com.vivo.childrenmode.app_control.R
import listener.DismissListenerFactory
import router.RouterHelper

@Route(path = "/app_control/SetPwdDialogPadActivity")
class SetPwdDialogPadActivity : Activity(), HomeKeyPressReceiver.Callback {
    /**
     * Holds the most recently built dialog so onResume and onDestroy can dismiss it; it is
     * replaced, not stacked, if another is built.
     */
    private var dialog: ReasonDialog? = null
    private var dialogReason = 0

    private fun initViews() {
        // The reason defaults to -1 when the extra is absent, and -1 matches no branch, so no
        // dialog is built and the activity only shows its layout.
        dialogReason = intent.getIntExtra("dialog_reason_from", -1)
        when (dialogReason) {
            // Each branch pairs a reason with a dialog code and an action handed to ReasonDialog;
            // for example reason 3 gives code 2024, which jumpToReasonPage maps back to 3.
            3 -> {
                this.showDialog(2024) {
                    val iCommonModuleService = RouterHelper.getProvider("/app_common/service") as ICommonModuleService
                    iCommonModuleService.launchPage(this)
                }
            }
            // Pads open the pad role edit page with NEW_TASK only, while other devices also clear
            // the task; both receive page type 200.
            4 -> {
                this.showDialog(2030) {
                    val bundle = Bundle()
                    bundle.putInt("role_edit_page_type", 200)
                    if (DeviceUtils.isPad()) {
                        ARouter.getInstance().build("/app_mine/RoleEditPadActivity")
                            .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .with(bundle)
                            .navigation(this)
                    } else {
                        ARouter.getInstance().build("/app_mine/RoleEditActivity")
                            .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            .with(bundle)
                            .navigation(this)
                    }
                }
            }
            5 -> {
                this.showDialog(2027) {
                    val intent = Intent(this, SettingOptionActivity::class.java)
                    intent.putExtra("setting_option_page_type", SettingOptionType.TYPE_NETWORK_DATA)
                    startActivity(intent)
                }
            }
            6 -> {
                this.showDialog(2025) {
                    val bundle = Bundle()
                    bundle.putString("e_from", "0")
                    RouterHelper.navigate("/app_mine/RecAppStorePadActivity", this, bundle)
                }
            }
            7 -> {
                this.showDialog(2032) {}
            }
            // Built directly instead of through showDialog so the home and recent buttons can be
            // shown, with an empty action; its code 2026 is shared with reason 0, so a pending
            // reason from this dialog reaches the verify page as 0.
            9786 -> {
                dialog = ReasonDialog(this, 2026, {}, showHomeAndRecentButton = true)
                dialog?.setOnDismissListener(DismissListenerFactory.create { dialog ->
                    finishActivityOnDismiss(dialog)
                })
                dialog?.show()
            }
            19 -> {
                // The current reason is set to 19 before the refresh is triggered.
                this.showDialog(2028) {
                    RemindManager.setCurrentReason(19)
                    LowBatteryRemindManager.refresh()
                }
            }
            10 -> {
                this.showDialog(2023) {
                    // This is the activity's launch intent, so seriesId falls back to -1 and
                    // seriesName to null when the caller did not supply them.
                    val intent = intent
                    val seriesId = intent.getIntExtra("seriesId", -1)
                    val seriesName = intent.getStringExtra("seriesName")
                    val bundle = Bundle()
                    bundle.putInt("seriesId", seriesId)
                    bundle.putString("seriesName", seriesName)
                    RouterHelper.navigate("/app_common/ConfirmOrderActivity", this, bundle)
                }
            }
            11 -> {
                this.showDialog(2031) {
                    val iCommonModuleService = RouterHelper.getProvider("/app_common/service") as ICommonModuleService
                    iCommonModuleService.doPendingAction()
                }
            }
            // These three reasons reuse code 2027 and its action, so jumpToReasonPage reports any
            // of them as reason 5.
            3000, 3001, 3002 -> {
                this.showDialog(2027) {
                    val intent = Intent(this, SettingOptionActivity::class.java)
                    intent.putExtra("setting_option_page_type", SettingOptionType.TYPE_NETWORK_DATA)
                    startActivity(intent)
                }
            }
            0 -> {
                this.showDialog(2026) {
                    ARouter.getInstance().build("/app_mine/ParentSettingsPadActivity")
                        .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .navigation(this)
                }
            }
            1, 20 -> {
                this.showDialog(2022) {
                    // Posting to the main looper runs performAction in a later main-thread message
                    // rather than inside the dialog action's own call.
                    Handler(Looper.getMainLooper()).post {
                        val appModuleService = RouterHelper.getProvider("/app/service") as IAppModuleService
                        appModuleService.performAction()
                    }
                }
            }
            15 -> {
                this.showDialog(2029) {
                    // The current reason is set to 15 before the dispatch.
                    RemindManager.setCurrentReason(15)
                    RemindDispatcher.dispatch()
                }
            }
            12 -> {
                this.showDialog(2033) {}
            }
        }
    }

    /**
     * Stores the new dialog in the field and attaches a dismiss listener built from
     * finishOnDismiss, then shows it.
     */
    private fun showDialog(reasonCode: Int, action: () -> Unit) {
        dialog = ReasonDialog(this, reasonCode, action)
        dialog?.setOnDismissListener(DismissListenerFactory.create { dialog ->
            finishOnDismiss(dialog)
        })
        dialog?.show()
    }

    private fun jumpToReasonPage() {
        // Every code built in initViews has an entry below; any other code becomes -1 and is still
        // passed on.
        val currentReason: Int = ReasonDialog.currentCode()
        // Map the dialog code back to the reason code handed to the verify page
        val reasonCode = when (currentReason) {
            2022 -> {
                1
            }
            2023 -> {
                10
            }
            2024 -> {
                3
            }
            2025 -> {
                6
            }
            2026 -> {
                0
            }
            2027 -> {
                5
            }
            2028 -> {
                19
            }
            2029 -> {
                15
            }
            2030 -> {
                4
            }
            2031 -> {
                11
            }
            2032 -> {
                7
            }
            2033 -> {
                12
            }
            else -> {
                -1
            }
        }
        // Only reason 10 forwards seriesId and seriesName from this activity's launch intent,
        // matching the extras read by its dialog action.
        if (reasonCode == 10) {
            // The pad or phone variant of the verify page is picked the same way in both branches.
            val intent = if (DeviceUtils.isPad()) {
                Intent(this, VerifyLockScreenPwdPadActivity::class.java)
            } else {
                Intent(this, VerifyLockScreenPwdActivity::class.java)
            }
            val seriesId = this.intent.getIntExtra("seriesId", -1)
            val seriesName = this.intent.getStringExtra("seriesName")
            intent.putExtra("seriesId", seriesId)
            intent.putExtra("seriesName", seriesName)
            intent.putExtra("reasonCode", reasonCode)
            startActivity(intent)
        } else {
            val intent: Intent = if (DeviceUtils.isPad()) {
                Intent(this, VerifyLockScreenPwdPadActivity::class.java)
            } else {
                Intent(this, VerifyLockScreenPwdActivity::class.java)
            }
            intent.putExtra("reasonCode", reasonCode)
            startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dialog)
        ScreenUtils.adaptWindow(this, true)
        // With no control service, the safe call skips the flag and the activity still shows its
        // dialog.
        RouterHelper.getControlService()?.setPwdDialogShowing(true)
        val intent = Intent("com.vivo.childrenmode.music_pause")
        // Sent before initViews, so listeners receive the pause before any dialog appears.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
        initViews()
        HomeKeyPressReceiver.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        HomeKeyPressReceiver.unregister(this)
        // Cleared here and set again on every resume, so the flag follows the activity's visible
        // lifetime.
        DialogStateUtils.setDialogShowing(false)
        RouterHelper.getControlService()?.setPwdDialogShowing(false)
        // The field is only cleared when the dialog was still showing; an already dismissed dialog
        // stays referenced.
        if (dialog != null && dialog!!.isShowing) {
            dialog!!.dismiss()
            dialog = null
        }
    }

    override fun onResume() {
        super.onResume()
        DialogStateUtils.setDialogShowing(true)
        // All three conditions must hold; a pending reason seen while the activity is in the
        // background or child mode state is not 1 leaves the dialog open.
        if (ReasonDialog.hasPendingReason() && ForegroundUtils.isInForeground(this) && ChildModeManager.getInstance().getChildModeState() == 1) {
            jumpToReasonPage()
            // The verify page is started first, then dismissing the dialog fires its listener,
            // which wraps finishOnDismiss.
            dialog?.dismiss()
        }
    }

    /**
     * Target of the listener attached only to the reason 9786 dialog; it finishes the activity.
     */
    private fun finishActivityOnDismiss(dialog: DialogInterface) {
        finish()
    }

    /**
     * Target of every listener attached by showDialog; it finishes the activity.
     */
    private fun finishOnDismiss(dialog: DialogInterface) {
        finish()
    }

    /**
     * Recent key presses are left with no effect here.
     */
    override fun onRecentKeyPressed() {
    }

    override fun onHomeKeyPressed() {
        // Only the shared dialog flag is cleared; the activity and dialog stay as they are, and
        // the next onResume sets the flag again.
        DialogStateUtils.setDialogShowing(false)
    }

    companion object
}
