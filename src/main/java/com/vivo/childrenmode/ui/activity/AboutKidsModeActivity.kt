/*
 * Shows the About screen for kids mode: the app version, a terms-of-service link and an upgrade
 * dialog. An upgrade check starts as soon as the activity is created. onCreate installs an
 * AboutPresenter before asking it to check, and initData builds the views and wires the dialog to
 * its OK and cancel listeners.
 */
package com.vivo.childrenmode.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.vivo.childrenmode.R
import com.vivo.childrenmode.common.util.DeviceUtils
import com.vivo.childrenmode.contract.BasePresenter
import com.vivo.childrenmode.model.MainModel
import com.vivo.childrenmode.presenter.AboutPresenter
import com.vivo.childrenmode.ui.view.VivoUpgradeDialog
import com.vivo.common.BbkTitleView
import kotlinx.android.synthetic.main.activity_about_kids_mode.*

class AboutKidsModeActivity : MainBaseActivity<BasePresenter>(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter must be set first, because presenter!! on the next line throws if it is
        // still null.
        setPresenter(AboutPresenter(this, MainModel.getInstance(), this))
        presenter!!.checkUpgrade(this, false, false)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mTermOfService -> {
                val intent = Intent(this, CMLicenseActivity::class.java)
                // CMLicenseActivity reads this extra and passes it to ReportManager, so it must be
                // present.
                intent.putExtra("license_from", "1")
                startActivity(intent)
            }
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_about_kids_mode)
        mBbkTitleInAboutKidsMode.setCenterText(resources.getString(R.string.about))
        mBbkTitleInAboutKidsMode.showLeftButton()
        mBbkTitleInAboutKidsMode.setLeftButtonIcon(BbkTitleView.TITLE_BTN_BACK)
        mBbkTitleInAboutKidsMode.setLeftButtonClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        DeviceUtils.setTitleBarTheme(mBbkTitleInAboutKidsMode, false)

        // Joins the version label string, a space and the version name from DeviceUtils.
        mCurrentVersion.text = "${resources.getString(R.string.version)} ${DeviceUtils.getVersionName(this)}"
        mTermOfService.setOnClickListener(this)
        mDialog = VivoUpgradeDialog(this, R.style.UpgradeDialog)
        // Taps outside the upgrade dialog do not cancel it.
        mDialog.setCanceledOnTouchOutside(false)
        mDialog.setOkClickListener(upgradeClickListener)
        mDialog.setCancelClickListener(cancelClickListener)
    }
}
