package com.vivo.childrenmode.presenter

import android.content.Intent
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelStoreOwner
import com.vivo.childrenmode.bean.KidsGroupsBean
import com.vivo.childrenmode.bean.OrderListBean
import com.vivo.childrenmode.contract.ContentContract
import com.vivo.childrenmode.manager.ModeManager
import com.vivo.childrenmode.model.MainViewModel
import com.vivo.childrenmode.model.OrderViewModel
import com.vivo.childrenmode.model.PreferenceModel
import com.vivo.childrenmode.net.ContentNetClient
import com.vivo.childrenmode.net.OrderRequest
import com.vivo.childrenmode.net.SeriesRepository
import com.vivo.childrenmode.net.callback.ResponseCallback
import com.vivo.childrenmode.ui.activity.VerifyLockScreenPwdActivity
import com.vivo.childrenmode.util.LogUtil2

/**
 * The home tab's presenter: follows the child's age group (MainViewModel.mGroupId) and loads the
 * group's banners and series, the parent-child activities and the menu icons for it; asks for the
 * age groups, and on the first run for the child's age; tells of unpaid orders (OrderViewModel);
 * knows whether the account bought any series; opens the parent's pages behind the parent check.
 */
class KnowledgeFragmentPresenter(private val view: ContentContract.View) : ContentContract.Presenter {

    /** Whether the account has bought any series. */
    var isPurchased = false
        private set

    private var mainViewModel: MainViewModel? = null
    private var orderViewModel: OrderViewModel? = null

    override val ageId: Int
        get() = PreferenceModel.getInstance().getIntValue(PreferenceModel.GROUP_ID, 3)

    override fun start(isRefresh: Boolean, viewModelStoreOwner: ViewModelStoreOwner, lifecycleOwner: LifecycleOwner) {
        val viewModel = MainViewModel.getMainViewModel(viewModelStoreOwner)
        mainViewModel = viewModel
        // In child mode the group is not worked out again: the stored one stays.
        if (viewModel.mGroupId.value == null) viewModel.mGroupId.value = ageId
        viewModel.mGroupId.observe(lifecycleOwner, Observer { onGroupChanged(it) })
        viewModel.mBannerList.observe(lifecycleOwner, Observer { if (it == null) view.hideBannerCover() else view.setBannerList(it) })
        val orders = OrderViewModel.getOrderViewModel(viewModelStoreOwner)
        orderViewModel = orders
        orders.mNotPaidOrderList.observe(lifecycleOwner, Observer { view.showUnpaidOrderSnackBar(it?.totalCount ?: 0, isRefresh) })
        requestKidsGroups()
        requestPurchased()
    }

    /** The age groups; then, on the first run, the child's age is asked. */
    private fun requestKidsGroups() {
        ContentNetClient.requestKidsGroups(object : ResponseCallback {
            override fun onResponse(responseBean: Any) {
                (responseBean as KidsGroupsBean).save()
                askAgeOnFirstRun()
            }

            override fun onError(errorCode: Int, message: String?) {
                askAgeOnFirstRun()
            }
        })
    }

    private fun askAgeOnFirstRun() {
        if (!PreferenceModel.getInstance().getBooleanValue(PreferenceModel.SELECT_AGE_DIALOG_DISPLAY, false)) {
            view.showSelectAgeDialog("", true)
        }
    }

    private fun onGroupChanged(groupId: Int) {
        LogUtil2.d(TAG, "onGroupChanged $groupId")
        view.refreshBanner()
        mainViewModel?.refreshBanner()
        view.updateScanMenu()
        view.updateMenuIcons(ModeManager.isSchoolAge())
        view.checkLoadRecommendVideo(groupId)
        SeriesRepository.refresh { view.updateChildActivitiesMenu(SeriesRepository.getAvailability()) }
    }

    /** Asks whether the account has a paid order. */
    private fun requestPurchased() {
        OrderRequest.requestOrders(2, 1, 1, null, object : ResponseCallback {
            override fun onResponse(responseBean: Any) {
                isPurchased = (responseBean as OrderListBean).totalCount > 0
                view.updateReportRedDot(isPurchased)
            }

            override fun onError(errorCode: Int, message: String?) {
            }
        }, TAG)
    }

    override fun resume() {
        orderViewModel?.refreshNotPaidData()
        requestPurchased()
    }

    /** The parent check opens the scan page (its request code 3). */
    override fun onScanClicked() {
        verify(REQUEST_SCAN)
    }

    override fun onPageSelected(page: String, isPurchased: Boolean) {
        val activity = view.getActivityOrNull() ?: return
        if (page == PAGE_GROWTH_REPORT) {
            activity.startActivity(Intent(activity, com.vivo.childrenmode.ui.activity.GrowthPastReportActivity::class.java))
        }
    }

    override fun requestNetworkData() {
        view.loadRecommendVideoContent(ageId)
    }

    /** The parent check opens the mobile data limit (its request code 5). */
    override fun onCustomSetDataClicked() {
        verify(REQUEST_DATA_LIMIT)
    }

    override fun showLoading() {
        view.showLoading()
    }

    /** Asks again for the age groups and the banners (the retry of the network error view). */
    fun reloadCategories() {
        requestKidsGroups()
        mainViewModel?.refreshBanner()
    }

    private fun verify(requestCode: Int) {
        val activity = view.getActivityOrNull() ?: return
        activity.startActivity(Intent(activity, VerifyLockScreenPwdActivity::class.java).putExtra("requestCode", requestCode))
    }

    companion object {
        private const val TAG = "CM.KnowledgePresenter"
        private const val PAGE_GROWTH_REPORT = "0"
        private const val REQUEST_SCAN = 3
        private const val REQUEST_DATA_LIMIT = 5
    }
}
