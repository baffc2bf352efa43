/*
 * attach must run first: it keeps the activity used for launching screens and subscribes to the
 * host's unpaid-order LiveData. Each update from it sets the purchased count, or 0 when the value
 * is null. onResume redraws the role and account fields, then asks the view model to refresh, and
 * the refreshed value reaches the view through that observer. onDestroy removes the observer and
 * drops the activity, after which both open calls do nothing.
 */
package com.vivo.childrenmode.presenter

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import com.vivo.childrenmode.R
import com.vivo.childrenmode.bean.OrderListBean
import com.vivo.childrenmode.bean.RoleBean
import com.vivo.childrenmode.contract.MineContract
import com.vivo.childrenmode.manager.AccountManager
import com.vivo.childrenmode.manager.UserInfoManager
import com.vivo.childrenmode.model.OrderViewModel
import com.vivo.childrenmode.ui.activity.MyFavoriteActivity
import com.vivo.childrenmode.ui.activity.MyOrderActivity

/**
 * Fills the mine tab from the child's role (roles table), the account's sign-in and the count of
 * unpaid orders (OrderViewModel of the host, refreshed each time the tab shows).
 */
class MinePresenter(private val view: MineContract.View) : MineContract.Presenter {
    private var activity: Activity? = null
    private var orderViewModel: OrderViewModel? = null
    /**
     * Kept in a field so that onDestroy can remove the same observer instance it registered.
     */
    private val unpaidObserver = Observer<OrderListBean> { view.setPurchasedCount(it?.totalCount ?: 0) }

    override fun attach(activity: Activity, owner: FragmentActivity) {
        this.activity = activity
        orderViewModel = OrderViewModel.getOrderViewModel(owner)
        // Observing through owner ties delivery to its lifecycle, so updates arrive only while
        // owner is active.
        orderViewModel!!.mNotPaidOrderList.observe(owner, unpaidObserver)
    }

    override fun onResume() {
        refreshData()
        orderViewModel?.refreshNotPaidData()
    }

    override fun refreshData() {
        // Role fields are filled only when role creation is done; otherwise they are hidden and
        // keep whatever they last showed.
        val hasRole = UserInfoManager.getInstance().createRoleDone == RoleBean.CREATE_ROLE_DONE
        view.setRoleVisible(hasRole)
        if (hasRole) {
            val role = UserInfoManager.getUserInfo()
            role.displayAvatar?.let { view.setAvatar(it) }
            view.setRoleName(role.getDisplayName())
            // Any sex value other than ROLE_GIRL shows the boy label.
            view.setRoleGender(view.hostActivity.getString(if (role.sex == RoleBean.ROLE_GIRL) R.string.mine_girl else R.string.mine_boy))
            view.setRoleAge(role.displayAge)
        }
        view.setAccountIcon(AccountManager.getInstance().isLogin())
    }

    override fun openCollection() {
        activity?.startActivity(Intent(activity, MyFavoriteActivity::class.java))
    }

    override fun openPurchased() {
        activity?.startActivity(Intent(activity, MyOrderActivity::class.java))
    }

    override fun onDestroy() {
        orderViewModel?.mNotPaidOrderList?.removeObserver(unpaidObserver)
        activity = null
    }
}
