/*
 * Shows the personal page, with a role card, an account entry, a collection area and a purchased
 * area, and acts as the View for a MinePresenter. The presenter is created together with the
 * fragment, is attached to the host MainActivity in onActivityCreated, is told about onResume only
 * while the fragment is not hidden, and is told about onDestroy. The presenter pushes data back
 * through the setter methods. Each setter looks up its view through view!!, so it may only run
 * while the fragment's view exists. Account and role clicks go to MainActivity's mainPresenter,
 * and collection and purchased clicks go to this fragment's own presenter.
 */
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
     * Built at construction time, before any view or activity exists; attach supplies the activity
     * later.
     */
    private val presenter: MineContract.Presenter = MinePresenter(this@MineFragment)
    override fun onCreate(savedInstanceState: Bundle?) {
        LogUtil.log(logTag, "onCreate")
        super.onCreate(savedInstanceState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The cast requires the host to be a MainActivity, which is passed as both attach
        // arguments.
        val activity = activity as MainActivity
        presenter.attach(activity, activity)
        // Runs after attach, and after the view has been created, because every lookup here uses
        // view!!.
        initViews()
    }

    private fun initViews() {
        val roleAreaLayout = view!!.findViewById<RelativeLayout>(R.id.mRoleArea)
        val lp = roleAreaLayout.layoutParams as RelativeLayout.LayoutParams
        val act = requireActivity()
        // The role card is pushed below the status bar: for example, a 24 px status bar plus a 16
        // px mine_padding_top gives a topMargin of 40 px.
        lp.topMargin = DeviceUtils.getStatusBarHeight(act) + resources.getDimensionPixelSize(R.dimen.mine_padding_top)
        // The params are assigned back so the view picks up the changed margin.
        view!!.findViewById<RelativeLayout>(R.id.mRoleArea).layoutParams = lp
        view!!.findViewById<RelativeLayout>(R.id.mRoleArea).setOnClickListener(this@MineFragment)
        view!!.findViewById<LinearLayout>(R.id.mAccountEntryLayout).setOnClickListener(this@MineFragment)
        view!!.findViewById<RelativeLayout>(R.id.mCollectionArea).setOnClickListener(this@MineFragment)
        view!!.findViewById<RelativeLayout>(R.id.mPurchasedArea).setOnClickListener(this@MineFragment)
        DeviceUtils.adaptImageView(view!!.findViewById<RoundImageView>(R.id.mAvatarIv))
        DeviceUtils.adaptImageView(view!!.findViewById<ImageView>(R.id.mMyFavoriteIv))
        DeviceUtils.adaptImageView(view!!.findViewById<ImageView>(R.id.mMyOrderIv))
        DeviceUtils.adaptImageView(view!!.findViewById<ImageView>(R.id.mRoleAreaBg))
        DeviceUtils.adaptImageView(view!!.findViewById<ImageView>(R.id.mIcEditRole))
        DeviceUtils.adaptImageView(view!!.findViewById<ImageView>(R.id.mAccountEntryView))
    }

    override fun onResume() {
        super.onResume()
        // A fragment hidden with hide() still receives onResume, so the presenter is not refreshed
        // while it is hidden.
        if (!isHidden) {
            presenter.onResume()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }

    /**
     * Exactly one of the role layout and the no-role placeholder is visible at any time.
     */
    override fun setRoleVisible(isShow: Boolean) {
        if (isShow) {
            view!!.findViewById<RelativeLayout>(R.id.mRoleLayout).visibility = View.VISIBLE
            view!!.findViewById<LinearLayout>(R.id.mNoRoleLayout).visibility = View.GONE
        } else {
            view!!.findViewById<RelativeLayout>(R.id.mRoleLayout).visibility = View.GONE
            view!!.findViewById<LinearLayout>(R.id.mNoRoleLayout).visibility = View.VISIBLE
        }
    }

    override val hostActivity: Activity
        get() = requireActivity()

    override fun setAvatar(avatar: Bitmap) {
        view!!.findViewById<RoundImageView>(R.id.mAvatarIv).setImageBitmap(avatar)
    }

    override fun setRoleName(roleName: String) {
        view!!.findViewById<TextView>(R.id.mRoleName).text = roleName
    }

    override fun setRoleGender(roleGender: String) {
        view!!.findViewById<TextView>(R.id.mRoleGender).text = roleGender
    }

    override fun setRoleAge(age: Int) {
        // The age is inserted into the setting_age format string.
        view!!.findViewById<TextView>(R.id.mRoleAge).text = resources.getString(R.string.setting_age,age)
    }

    override fun setAccountIcon(isLogined: Boolean) {
        view!!.findViewById<ImageView>(R.id.mAccountEntryView).setImageResource(if (isLogined) R.drawable.ic_account_cloud else R.drawable.ic_account_cloud_unlogin)
    }

    override fun setPurchasedCount(count: Int) {
        // A count of zero hides the message; any other count shows it through the
        // mine_unpurchased_order format.
        if (count == 0) {
            view!!.findViewById<TextView>(R.id.mPurchasedMessage).visibility = View.GONE
        } else {
            view!!.findViewById<TextView>(R.id.mPurchasedMessage).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.mPurchasedMessage).text =
                resources.getString(R.string.mine_unpurchased_order, count)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Nothing happens when MainActivity has no mainPresenter.
            R.id.mAccountEntryLayout -> {
                (activity as MainActivity).mainPresenter?.openAccount()
            }
            R.id.mCollectionArea -> presenter.openCollection()
            R.id.mPurchasedArea -> {
                presenter.openPurchased()
            }
            R.id.mRoleArea -> {
                (activity as MainActivity).mainPresenter?.editRole()
            }
        }
    }

    /**
     * Delegates directly to the presenter, which reports results back through the setters above.
     */
    override fun refreshData() {
        presenter.refreshData()
    }
}
