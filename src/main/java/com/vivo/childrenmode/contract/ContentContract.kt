package com.vivo.childrenmode.contract

import android.app.Activity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelStoreOwner
import com.vivo.childrenmode.model.BannerModel

/**
 * The home tab: its banners, the recommended series of the child's age group, the menu tiles,
 * the age choice, the network and mobile data prompts, and the unpaid-order notice.
 */
interface ContentContract {
    interface View {
        /** Offers the age groups; [hasDisclaimer]: the first choice, followed by the upgrade check. */
        fun showSelectAgeDialog(category: String, hasDisclaimer: Boolean)

        fun showSetMobileData()

        fun showNoNetwork()

        fun showNetErrorTipIfNeeded()

        /** The network tip's action was taken. */
        fun onTipAction()

        fun showLoading()

        /** Loads the group's series, asking first whether mobile data may be used. */
        fun checkLoadRecommendVideo(groupId: Int)

        fun loadRecommendVideoContent(groupId: Int)

        /** Puts the banner back to its cover until new banners come. */
        fun refreshBanner()

        fun updateReportRedDot(isPurchased: Boolean)

        /** [isAdultAge]: the school grades' icons. */
        fun updateMenuIcons(isAdultAge: Boolean)

        fun updateAgeDialogLayout()

        fun setBannerList(bannerList: ArrayList<BannerModel>)

        /** No banners could be had: the cover stands in their place. */
        fun hideBannerCover()

        fun getActivityOrNull(): Activity?

        fun reportPageShow()

        fun updateScanMenu()

        fun updateChildActivitiesMenu(show: Boolean)

        /** Tells of [newTotal] unpaid orders; [isRefresh]: shown again even if already seen. */
        fun showUnpaidOrderSnackBar(newTotal: Int, isRefresh: Boolean)

        fun pauseRecommendVideo()
    }

    interface Presenter {
        /** The age group the content follows. */
        val ageId: Int

        /** Starts watching the group, banners and unpaid orders; [isRefresh] shows the notice again. */
        fun start(isRefresh: Boolean, viewModelStoreOwner: ViewModelStoreOwner, lifecycleOwner: LifecycleOwner)

        fun resume()

        fun onScanClicked()

        /** A tile's page was chosen ("0" the growth report). */
        fun onPageSelected(page: String, isPurchased: Boolean)

        /** Mobile data was allowed: loads the content. */
        fun requestNetworkData()

        /** Opens the mobile data limit of the parent settings. */
        fun onCustomSetDataClicked()

        fun showLoading()
    }
}
