package com.vivo.childrenmode.ui.fragment

import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.vivo.childrenmode.R
import com.vivo.childrenmode.contract.MineContract
import com.vivo.childrenmode.common.util.DeviceUtils
import com.vivo.childrenmode.presenter.MinePresenter
import com.vivo.childrenmode.ui.activity.MainActivity
import com.vivo.childrenmode.ui.view.RoundImageView
import com.vivo.childrenmode.util.LogUtil2 as LogUtil

class MineFragment : Fragment(R.layout.mine_layout), View.OnClickListener, MineContract.View {
    private var logTag = "MineFragment"
    /**
     * The presenter is built with the fragment but is only attached once the hosting activity
     * exists.
     */
    private val presenter: MineContract.Presenter = MinePresenter(this@MineFragment)
    override fun b(savedInstanceState: Bundle?) {
        LogUtil.log(logTag, "onCreate")
        super.b(savedInstanceState)
    }

    override fun d(savedInstanceState: Bundle?) {
        super.d(savedInstanceState)
        // The host must be MainActivity, or this cast throws. It is passed as both arguments to
        // attach.
        val activity = t() as MainActivity
        presenter.attach(activity, activity)
        initViews()
    }

    private fun initViews() {
        val roleAreaLayout = K()!!.findViewById<RelativeLayout>(R.id.mRoleArea)
        val lp = roleAreaLayout.layoutParams as RelativeLayout.LayoutParams
        val act = u()
        // The role area is pushed below the status bar. For example, a 72 px status bar plus 48 px
        // of mine_padding_top gives a 120 px top margin.
        lp.topMargin = DeviceUtils.getStatusBarHeight(act) + w().getDimensionPixelSize(R.dimen.mine_padding_top)
        K()!!.findViewById<RelativeLayout>(R.id.mRoleArea).layoutParams = lp
        K()!!.findViewById<RelativeLayout>(R.id.mRoleArea).setOnClickListener(this@MineFragment)
        K()!!.findViewById<LinearLayout>(R.id.mAccountEntryLayout).setOnClickListener(this@MineFragment)
        K()!!.findViewById<RelativeLayout>(R.id.mCollectionArea).setOnClickListener(this@MineFragment)
        K()!!.findViewById<RelativeLayout>(R.id.mPurchasedArea).setOnClickListener(this@MineFragment)
        DeviceUtils.adaptImageView(K()!!.findViewById<RoundImageView>(R.id.mAvatarIv))
        DeviceUtils.adaptImageView(K()!!.findViewById<ImageView>(R.id.mMyFavoriteIv))
        DeviceUtils.adaptImageView(K()!!.findViewById<ImageView>(R.id.mMyOrderIv))
        DeviceUtils.adaptImageView(K()!!.findViewById<ImageView>(R.id.mRoleAreaBg))
        DeviceUtils.adaptImageView(K()!!.findViewById<ImageView>(R.id.mIcEditRole))
        DeviceUtils.adaptImageView(K()!!.findViewById<ImageView>(R.id.mAccountEntryView))
    }

    override fun M() {
        super.M()
        if (!H()) {
            presenter.onResume()
        }
    }

    override fun O() {
        super.O()
        // The presenter is released after the fragment's own teardown has run.
        presenter.onDestroy()
    }

    /**
     * Exactly one of the role layout and the no-role layout is shown at a time.
     */
    override fun setRoleVisible(isShow: Boolean) {
        if (isShow) {
            K()!!.findViewById<RelativeLayout>(R.id.mRoleLayout).visibility = View.VISIBLE
            K()!!.findViewById<LinearLayout>(R.id.mNoRoleLayout).visibility = View.GONE
        } else {
            K()!!.findViewById<RelativeLayout>(R.id.mRoleLayout).visibility = View.GONE
            K()!!.findViewById<LinearLayout>(R.id.mNoRoleLayout).visibility = View.VISIBLE
        }
    }

    override val hostActivity: Activity
        get() = t()

    override fun setAvatar(avatar: Bitmap) {
        K()!!.findViewById<RoundImageView>(R.id.mAvatarIv).setImageBitmap(avatar)
    }

    override fun setRoleName(roleName: String) {
        K()!!.findViewById<TextView>(R.id.mRoleName).text = roleName
    }

    override fun setRoleGender(roleGender: String) {
        K()!!.findViewById<TextView>(R.id.mRoleGender).text = roleGender
    }

    override fun setRoleAge(age: Int) {
        K()!!.findViewById<TextView>(R.id.mRoleAge).text = w().getString(R.string.setting_age,age)
    }

    override fun setAccountIcon(isLogined: Boolean) {
        K()!!.findViewById<ImageView>(R.id.mAccountEntryView).setImageResource(if (isLogined) R.drawable.ic_account_cloud else R.drawable.ic_account_cloud_unlogin)
    }

    override fun setPurchasedCount(count: Int) {
        // A zero count hides the message instead of showing "0".
        if (count == 0) {
            K()!!.findViewById<TextView>(R.id.mPurchasedMessage).visibility = View.GONE
        } else {
            K()!!.findViewById<TextView>(R.id.mPurchasedMessage).visibility = View.VISIBLE
            K()!!.findViewById<TextView>(R.id.mPurchasedMessage).text =
                w().getString(R.string.mine_unpurchased_order, count)
        }
    }

    override fun onClick(v: View) {
        // Clicks on other ids are ignored.
        when (v.id) {
            // Account and role clicks go through MainActivity's mainPresenter and do nothing while
            // it is null.
            R.id.mAccountEntryLayout -> {
                (t() as MainActivity).mainPresenter?.openAccount()
            }
            R.id.mCollectionArea -> presenter.openCollection()
            R.id.mPurchasedArea -> {
                presenter.openPurchased()
            }
            R.id.mRoleArea -> {
                (t() as MainActivity).mainPresenter?.editRole()
            }
        }
    }

    override fun refreshData() {
        presenter.refreshData()
    }
}
