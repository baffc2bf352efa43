/*
 * Keeps two paged lists of subscription items for the purchased screen: status 1 is the learning
 * list and status 2 the learned list. parseData takes a server response, records the server time
 * and the tab's hasMore flag, and passes the page's items to updateList. updateList replaces the
 * tab's list on the first page and appends on later pages, and the presenter is told either way. A
 * tab's page counter advances only after a non-empty page, so asking again after an empty result
 * requests the same page.
 */
package com.vivo.childrenmode.model

import com.vivo.childrenmode.bean.SubscriptionInfoBean
import com.vivo.childrenmode.bean.SubscriptionListBean
import com.vivo.childrenmode.common.report.tracker.ExposureTracker
import com.vivo.childrenmode.contract.PurchasedContract
import com.vivo.childrenmode.presenter.PurchasedPresenter
import com.vivo.childrenmode.util.LogUtil2

/**
 * The presenter is cast to PurchasedPresenter, so construction throws ClassCastException for any
 * other implementation of the contract.
 */
class PurchasedModel(presenter: PurchasedContract.PurchasedPresenterContract) {

    companion object {
        /**
         * Paging starts at 1, and updateList treats a page at or below this number as a fresh
         * load.
         */
        const val INIT_PAGE_NO = 1
        const val INIT_PAGE_SIZE = 20
        private const val TAG = "CM.PurchasedModel"
    }
    private val mPresenter: PurchasedPresenter = presenter as PurchasedPresenter

    /**
     * These are the next page to request for each tab; parseData reads them before advancing them.
     */
    private var mLearningPage = INIT_PAGE_NO
    private var mLearnedPage = INIT_PAGE_NO
    /**
     * These flags hold the last hasMore value the server sent for each tab, and they stay true
     * until a response arrives.
     */
    private var mHasLearningMore = true
    private var mHasLearnedMore = true

    private var mLearningList: MutableList<SubscriptionInfoBean> = ArrayList()
    private var mLearnedList: MutableList<SubscriptionInfoBean> = ArrayList()

    /**
     * The timestamp from the latest response, which stays null until parseData sees a
     * SubscriptionListBean.
     */
    private var mServerTime: String? = null

    // status 1 is the learning list, 2 the learned list
    fun getPage(status: Int): Int {
        return if (status == 1) {
            mLearningPage
        } else {
            mLearnedPage
        }
    }

    /**
     * Any status other than 1 writes the learned counter, so setPage(3, 5) sets mLearnedPage to 5,
     * whereas parseData ignores unknown statuses.
     */
    fun setPage(status: Int, page: Int) {
        if (status == 1) {
            mLearningPage = page
        } else {
            mLearnedPage = page
        }
    }

    /**
     * A response that is not a SubscriptionListBean is dropped without changing any state or
     * notifying the presenter.
     */
    fun parseData(responseBean: Any, status: Int): Unit{

        if(responseBean is SubscriptionListBean) {
            var bean = responseBean
            mServerTime = bean.timestampStr
            // The server time is also handed to ExposureTracker.
            ExposureTracker.setServerTime(mServerTime)
            // A null list counts as an empty page: on page 1 it clears the tab and the presenter
            // is still notified, but the page does not advance.
            val listBeans = bean.lists ?: ArrayList()
            for (entity in listBeans) {
                LogUtil2.d(TAG, "entity=$entity")
            }
            bean.run {
                val hasMore = bean.hasMore
                val lists = listBeans as MutableList<SubscriptionInfoBean>
                when (status) {
                    1 -> {
                        mHasLearningMore = hasMore
                        // updateList sees the page before the increment; for example, a first
                        // response of 20 items replaces the list on page 1, then mLearningPage
                        // becomes 2, so the next response is appended.
                        updateList(status, mLearningPage, lists)
                        if (lists.size != 0) {
                            mLearningPage++
                        }
                    }
                    2 -> {
                        mHasLearnedMore = hasMore
                        updateList(status, mLearnedPage, lists)
                        if (lists.size != 0) {
                            mLearnedPage++
                        }
                    }
                    else -> {
                        // ignore
                    }
                }
            }


        }
    }

     /**
      * A page above 1 appends, and any other value replaces, including 0 or negative values stored
      * through setPage.
      */
     fun updateList(status: Int, page: Int, list: MutableList<SubscriptionInfoBean>) {
         LogUtil2.info(TAG, "updateList status=$status page=$page")
         if (page> INIT_PAGE_NO) {
             addList(status, list)
         } else {
             setList(status, list)
         }
     }

    /**
     * For an unknown status no list changes, but the presenter is still called with hasMore true.
     */
    fun addList(status: Int, list: MutableList<SubscriptionInfoBean>) {
        var hm = true
        when (status) {
            1 -> {
                mLearningList.addAll(list)
                hm = mHasLearningMore
            }
            2 -> {
                mLearnedList.addAll(list)
                hm = mHasLearnedMore
            }
            else -> {
                // ignore
            }
        }
        // The presenter receives only the new items, not the accumulated list.
        mPresenter.onListAppended(status, hm, list)
    }

    fun setList(status: Int, list: MutableList<SubscriptionInfoBean>) {
        var hm = true
        when (status) {
            1 -> {
                // The items are copied so that later addAll calls grow this model's own list and
                // not the caller's.
                mLearningList = ArrayList(list)
                hm = mHasLearningMore
            }
            2 -> {
                mLearnedList = ArrayList(list)
                hm = mHasLearnedMore
            }
            else -> {
                // ignore
            }
        }
        mPresenter.onListReplaced(status, hm, list)
    }

    /**
     * This returns the live backing list; an unknown status falls back to the learning list, and a
     * later setList swaps in a new list object.
     */
    fun getList(status: Int): List<SubscriptionInfoBean> {
        return when (status) {
            1 -> {
                 mLearningList
            }
            2 -> {
                 mLearnedList
            }
            else -> {
                 mLearningList
            }
        }
    }

    /**
     * This throws NullPointerException until a parsed response has supplied a non-null timestamp.
     */
    fun getServerTime(): String {
        return mServerTime!!
    }
}
