/*
 * Shows the signed-in account's phone number, name and avatar. Before any network result arrives,
 * it compares the current open id with the one cached in AccountInfoBean. A mismatch shows only
 * the local account name, while a match shows the cached name and image. It then requests fresh
 * account info, and onRequestResult shows the remote name and image when that request succeeds.
 * Tapping the account row shows a toast.
 */
package com.vivo.childrenmode.ui.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.evmerel.account.base.BBKAccountManager
import com.vivo.app.VivoBaseActivity
import com.vivo.childrenmode.ChildrenModeAppLication
import com.vivo.childrenmode.R
import com.vivo.childrenmode.bean.report.AccountInfoBean
import com.vivo.childrenmode.manager.AccountManager
import com.vivo.childrenmode.ui.view.RoundImageView
import com.vivo.childrenmode.util.ImageLoader as ImageLoader2
import com.vivo.common.BbkTitleView

class VivoAccountActivity : VivoBaseActivity(), View.OnClickListener, AccountInfoBean.RequestDataListener {
    private lateinit var accountLayout: RelativeLayout
    private lateinit var nameView: TextView
    private lateinit var phoneView: TextView
    private lateinit var avatarView: RoundImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run first, because loadAccountInfo writes to the view fields that initViews
        // assigns.
        initViews()
        loadAccountInfo()
    }

    private fun loadAccountInfo() {
        phoneView.text = BBKAccountManager.getInstance(applicationContext).getPhonenum(true)
        // TextUtils.equals treats two nulls as equal, so a null current id with a null cached id
        // takes the cached branch.
        if (!TextUtils.equals(AccountManager.getInstance()!!.getOpenId(), AccountInfoBean.getInstance().cacheOpenId)) {
            showLocalAccountName()
        } else {
            showCachedAccountInfo()
        }
        // The refresh is requested in both branches. Its outcome arrives through onRequestResult.
        AccountInfoBean.getInstance().requestAccountInfo(this)
    }

    fun initViews() {
        setContentView(R.layout.activity_vivo_account)
        setTitle(R.string.vivo_account)
        showTitleLeftButton()
        setTitleLeftButtonIcon(BbkTitleView.TITLE_BTN_BACK)
        setTitleLeftButtonClickListener(View.OnClickListener { finish() })
        accountLayout = findViewById(R.id.rl_account)
        accountLayout.setOnClickListener(this)
        nameView = findViewById(R.id.tv_name)
        phoneView = findViewById(R.id.tv_phone)
        avatarView = findViewById(R.id.iv_account_pic)
    }

    /**
     * Used when the cache belongs to a different open id. Only the name is set, and the avatar
     * keeps whatever the layout provides.
     */
    private fun showLocalAccountName() {
        nameView.text = AccountManager.getInstance()!!.getAccountName()
    }

    private fun showRemoteAccountInfo() {
        nameView.text = AccountInfoBean.getInstance().nickName
        ImageLoader2.with(this).load(AccountInfoBean.getInstance().image)
                .placeholder(R.drawable.ic_account).error(R.drawable.ic_account).into(avatarView)
    }

    private fun showCachedAccountInfo() {
        nameView.text = AccountInfoBean.getInstance().cacheName
        ImageLoader2.with(this).load(AccountInfoBean.getInstance().cacheImage)
                .placeholder(R.drawable.ic_account).error(R.drawable.ic_account).into(avatarView)
    }

    override fun onRequestResult(success: Boolean) {
        // Remote info is applied only while the activity is alive. A failed request leaves the
        // name and avatar shown by loadAccountInfo in place.
        if (!this.isFinishing && !this.isDestroyed && success) {
            showRemoteAccountInfo()
        }
    }

    override fun onClick(view: View) {
        if (view.id == R.id.rl_account) {
            // The toast is built with the application instance rather than this activity.
            Toast.makeText(ChildrenModeAppLication.getInstance(), R.string.vivo_account_toast, Toast.LENGTH_SHORT).show()
        }
    }
}
