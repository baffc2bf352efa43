/*
 * Keeps the order lists for the all (0), not-paid (1), paid (2) and cancelled (4) tabs, the
 * cancelled one holding statuses 3 and 4, together with each tab's next page number and has-more
 * flag. Responses enter through parseData, which routes by type to updateList; that replaces the
 * tab's list on the first page and appends on later ones, after filterList drops duplicates and
 * entries of the wrong status. Both paths then hand the list to the OrderPresenter. Not-paid
 * entries get a main-thread timeout that marks them cancelled, and status changes or deletions
 * edit the lists and republish them, so setPresenter must run before any of these.
 */
package com.vivo.childrenmode.model

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.vivo.childrenmode.ChildrenModeAppLication
import com.vivo.childrenmode.R
import com.vivo.childrenmode.contract.OrderContract
import com.vivo.childrenmode.bean.OrderInfoBean
import com.vivo.childrenmode.bean.OrderListBean
import com.vivo.childrenmode.presenter.OrderPresenter
import com.vivo.childrenmode.ui.activity.MainActivity
import com.vivo.childrenmode.ui.view.MyOrderView
import com.vivo.childrenmode.util.LogUtil2
import com.vivo.childrenmode.util.TimeUtils
import java.util.Arrays

class MyOrderModel(context: Context?) : BaseModel(context!!), OrderContract.PagingState {

    private var mPresenter: OrderPresenter? = null
    /**
     * Latest parsed response of any type; each parseData call overwrites it, and
     * getOrderListEntity throws until the first one arrives.
     */
    var mOrderListEntity: OrderListBean? = null
    private var mCancelReasons: List<String>? = null
    /**
     * Server timestamp from the latest response; startNotPaidTimer measures each order's age
     * against it rather than against the device clock.
     */
    private var mCurrentServerTime: String? = null

    /**
     * The four lists are replaced by new ArrayList objects in setList, so callers of the getters
     * hold the list current at call time, not a lasting view.
     */
    private var mAllOrderList = ArrayList<OrderInfoBean>()
    private var mNotPaidOrderList = ArrayList<OrderInfoBean>()
    private var mPaidOrderList = ArrayList<OrderInfoBean>()
    private var mCancelOrderList = ArrayList<OrderInfoBean>()
    /**
     * Posts the not-paid timeouts on the main looper, so their callbacks run on the main thread.
     */
    var mHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * Used only as the token that tags every posted timeout, letting removeCancelMsg drop them all
     * at once.
     */
    private val mObject = Any()
    /**
     * Each tab keeps its own next page number and has-more flag; getPageNo, setPageNo and
     * getHasMore map a tab type to the matching pair.
     */
    private var mPaidNextPageNo = INIT_PAGE_NO
    private var mPaidHasMore = true
    private var mNotPaidNextPageNo = INIT_PAGE_NO
    private var mNotPaidHasMore = true
    private var mAllNextPageNo = INIT_PAGE_NO
    private var mAllHasMore = true
    private var mCancelNextPageNo = INIT_PAGE_NO
    private var mCancelHasMore = true

    companion object {
        private const val TAG = "CM.MyOrderModel"
        const val INIT_PAGE_NO = 1
        const val INIT_PAGE_SIZE = 20
        /**
         * Set by every construction, so it refers to the most recently built model until
         * releaseRes clears it.
         */
        var sInstance: MyOrderModel? = null
    }

    init {
        sInstance = this
    }


    /**
     * Precondition for parseData, the list updates and notifications, which all dereference
     * mPresenter with !! and throw if it was never set.
     */
    fun setPresenter(presenter: OrderPresenter?) {
        mPresenter = presenter
    }


    /**
     * Any type other than 0, 1, 2 or 4 throws after the response has already been stored in
     * mOrderListEntity and mCurrentServerTime.
     */
    fun parseData(responseBean: Any, requestType: Int) {
        LogUtil2.i(TAG, "parseData type=" + requestType)
        if (responseBean is OrderListBean) {
            mOrderListEntity = responseBean
            var orderList: List<OrderInfoBean> = mOrderListEntity!!.lists ?: ArrayList()
            mCurrentServerTime = mOrderListEntity!!.timestampStr
            orderList.forEach {
                LogUtil2.d(TAG, "entity : $it  hash=${it.hashCode()}")
            }
            var hasMore = responseBean.hasMore
            LogUtil2.i(TAG, "parseData hasMore=$hasMore")
            var pageNo = responseBean.pageNo
            // filterList later removes entries from this very list in place, so the list handed to
            // the presenter is the filtered one.
            val mutableOrderList = orderList as MutableList<OrderInfoBean>
            val pageHasEntries = mutableOrderList.isNotEmpty()
            when (requestType) {
                0 -> {
                    mAllHasMore = hasMore
                    // updateList must read the tab's next page before it is advanced: with a next
                    // page of 1 the list is replaced, then the next page becomes pageNo + 1, so a
                    // later page 2 is appended.
                    updateList(mAllNextPageNo, 0, mutableOrderList)
                    // An empty page leaves the next page unchanged, so the same page is asked for
                    // again on the next load.
                    if (pageHasEntries) {
                        mAllNextPageNo = pageNo + 1
                    }
                }
                1 -> {
                    mNotPaidHasMore = hasMore
                    updateList(mNotPaidNextPageNo, 1, mutableOrderList)
                    if (pageHasEntries) {
                        mNotPaidNextPageNo = pageNo + 1
                    }
                    LogUtil2.i(TAG, "parseData mOrderListEntity=${mOrderListEntity}")
                    // The not-paid tab also refreshes the shared OrderViewModel, but only while a
                    // MainActivity instance exists.
                    if (MainActivity.getInstance() != null) {
                        var viewModel = OrderViewModel.getOrderViewModel(MainActivity.getInstance()!!)
                        viewModel.refreshNotPaidData(mOrderListEntity!!)
                    }

                }
                2 -> {
                    mPaidHasMore = hasMore
                    updateList(mPaidNextPageNo, 2, mutableOrderList)
                    if (pageHasEntries) {
                        mPaidNextPageNo = pageNo + 1
                    }


                }
                4 -> {
                    mCancelHasMore = hasMore
                    updateList(mCancelNextPageNo, 4, mutableOrderList)
                    if (pageHasEntries) {
                        mCancelNextPageNo = pageNo + 1
                    }
                }
                else -> {
                    throw RuntimeException("wrong type")
                }
            }
        } else {
            LogUtil2.e(TAG, "OrderBaseResponse error")
        }
    }

    /**
     * Unknown types get INIT_PAGE_NO; a caller can force a full reload of a tab by setting its
     * page back to 1 through setPageNo, since updateList then replaces instead of appending.
     */
    public override fun getPageNo(type: Int): Int {
        var pageNo = INIT_PAGE_NO
        when (type) {
            0 -> {
                pageNo = mAllNextPageNo
            }
            1 -> {
                pageNo = mNotPaidNextPageNo
            }
            2 -> {
                pageNo = mPaidNextPageNo
            }
            4 -> {
                pageNo = mCancelNextPageNo
            }
        }

        return pageNo
    }

    public override fun setPageNo(type: Int, pageNo: Int) {

        when (type) {
            0 -> {
                mAllNextPageNo = pageNo
            }
            1 -> {
                mNotPaidNextPageNo = pageNo
            }
            2 -> {
                mPaidNextPageNo = pageNo
            }
            4 -> {
                mCancelNextPageNo = pageNo
            }
        }


    }

    /**
     * Each getter returns the live list object, so edits by the caller change the model's state.
     */
    fun getAllOrder(): ArrayList<OrderInfoBean> {
        return mAllOrderList
    }

    fun getNotPaidOrder(): ArrayList<OrderInfoBean> {
        return mNotPaidOrderList
    }

    fun getPaidOrder(): ArrayList<OrderInfoBean> {
        return mPaidOrderList
    }

    fun getCancelOrder(): ArrayList<OrderInfoBean> {
        return mCancelOrderList
    }

    /**
     * A null status or one outside 0, 1, 2 and 4 (including 3) throws instead of returning an
     * empty list.
     */
    fun getOrderList(status: Int?): ArrayList<OrderInfoBean> {
        when (status) {
            0 -> {
                return getAllOrder()
            }
            2 -> {
                return getPaidOrder()
            }
            1 -> {
                return getNotPaidOrder()
            }
            4 -> {
                return getCancelOrder()
            }
            else -> throw RuntimeException("getorder type error")
        }
    }

    /**
     * Status 1 only re-marks expired not-paid entries of the all list as 4 in place; status 0
     * takes expired entries out of the not-paid list and inserts them into the cancelled list in
     * creation order. An entry counts as expired when notPaidCancelTime is not later than
     * System.currentTimeMillis().
     */
    fun filterCanceldNotPaidOrder(status: Int) {
        LogUtil2.i(TAG, " filterCanceldNotPaidOrder status=$status")
        if (status == 1) {
            mAllOrderList.forEach {
                if (it.orderStatus == 1) {
                    val current = System.currentTimeMillis()
                    if (it.notPaidCancelTime <= current) {
                        LogUtil2.i(TAG, "all type change status to cancel entity=$it")
                        it.orderStatus = 4
                    }
                }
            }
        } else if (status == 0) {
            // Looping over the iterator itself lets iterator.remove() drop the current element
            // without a ConcurrentModificationException.
            var iterator = mNotPaidOrderList.iterator()
            for (element in iterator) {
                if (element.orderStatus == 1) {
                    val current = System.currentTimeMillis()
                    if (element.notPaidCancelTime <= current) {
                        LogUtil2.i(TAG, "notpaid change status to cancel entity=$element")
                        iterator.remove()
                        element.orderStatus = 4
                        addToListOrderByCreateTime(mCancelOrderList, element)
                    }
                }
            }
        }

    }

    /**
     * With INIT_PAGE_NO at 1, only a next page of 2 or more appends; page 1 or lower replaces the
     * list.
     */
    fun updateList(nextPage: Int, type: Int, lists: MutableList<OrderInfoBean>) {
        LogUtil2.i(TAG, "updateList page=${nextPage} type=${type} listsize=${lists.size}")
        if (nextPage > 1 && nextPage > INIT_PAGE_NO) {
            addList(type, lists)
        } else {
            setList(type, lists)
        }
    }

    /**
     * Type 0 keeps every status but 9, types 1 and 2 keep only their own status, and type 4 keeps
     * statuses 3 and 4. An unknown type changes no list yet still calls the presenter with more
     * set to true.
     */
    fun setList(type: Int, list: MutableList<OrderInfoBean>) {
        var more = true

        when (type) {
            0 -> {
                mAllOrderList = ArrayList(filterList(list, 9, true, null))
                // Only the all and not-paid lists get timeouts, since only they can hold status 1
                // entries.
                startNotPaidTimer(0, mAllOrderList)
                more = mAllHasMore
            }
            1 -> {
                mNotPaidOrderList = ArrayList(filterList(list, 1, false, null))
                startNotPaidTimer(1, mNotPaidOrderList)
                more = mNotPaidHasMore
            }
            2 -> {
                mPaidOrderList = ArrayList(filterList(list, 2, false, null))
                more = mPaidHasMore
            }
            4 -> {
                mCancelOrderList = ArrayList(filterList(list, 4, false, null))
                more = mCancelHasMore
            }
        }
        list.forEach {
            LogUtil2.d(TAG, "setList type=$type" + "entity : ${it.title}")
        }
        mPresenter!!.setOrderList(list, type, more)
    }

    /**
     * Passing the held list as originList drops incoming entries whose orderId is already present,
     * so an overlap between pages is not added twice.
     */
    fun addList(type: Int, list: MutableList<OrderInfoBean>) {
        var more = true
        when (type) {

            0 -> {
                mAllOrderList.addAll(filterList(list, 9, true, mAllOrderList))
                startNotPaidTimer(0, mAllOrderList)
                more = mAllHasMore
            }
            1 -> {
                mNotPaidOrderList.addAll(filterList(list, 1, false, mNotPaidOrderList))
                startNotPaidTimer(1, mNotPaidOrderList)
                more = mNotPaidHasMore
            }
            2 -> {
                mPaidOrderList.addAll(filterList(list, 2, false, mPaidOrderList))
                more = mPaidHasMore
            }
            4 -> {
                mCancelOrderList.addAll(filterList(list, 4, false, mCancelOrderList))
                more = mCancelHasMore
            }
        }
        list.forEach {
            LogUtil2.d(TAG, "addList type=$type" + "entity : ${it.title}")
        }
        mPresenter!!.addOrderList(list, type, more)
    }

    /**
     * Each status 1 entry gets a countdown of 1800000 ms less its age: if diffTime returns 600000,
     * leftTime is 1200000, which also sets cancelTime's text. The callback is posted at
     * uptimeMillis() + leftTime, and a zero or negative leftTime runs it as soon as the looper is
     * free. A repeated call posts another callback for the same entry without removing the first.
     */
    fun startNotPaidTimer(listType: Int, list: List<OrderInfoBean>) {
        LogUtil2.i(TAG, "startNotPaidTimer size = ${list.size}")
        list.forEach {
            if (it.orderStatus == 1) {
                // 30 minutes minus the time since creation
                var leftTime = 1800000 -
                        TimeUtils.diffTime(it.createTime, mCurrentServerTime)//left time of cancel entity
                it.notPaidCancelTime = leftTime
                it.cancelTime = TimeUtils.formatTime(it.notPaidCancelTime)
                mHandler.postAtTime({
                    LogUtil2.i(TAG, "timeout ready cancel title=${it.title}")
                    // Type 1 moves the order to the cancelled list and notifies. Type 0 only
                    // updates its status inside the all list.
                    // A reload holds new objects with their own timers, so one no longer held is
                    // left as it is.
                    val held = if (listType == 1) mNotPaidOrderList else mAllOrderList
                    // The status check also makes a second, duplicate callback for an entry
                    // already cancelled do nothing.
                    if (it.orderStatus != 1 || held.none { h -> h === it }) {
                        LogUtil2.i(TAG, "status already changed, keep title=${it.title}")
                    } else if (listType == 1) {
                        changeOrderStatus(it, 4)
                    } else if (listType == 0) {
                        changeAllListOrderStatus(it, 4)
                    }
                }, mObject, leftTime + SystemClock.uptimeMillis()
                )
            }
        }
    }

    private fun removeCancelMsg() {
        // remove callback messages
        mHandler.removeCallbacksAndMessages(mObject)
    }

    /**
     * Cancels every pending timeout tagged with mObject, then clears sInstance even if a newer
     * model has replaced it.
     */
    fun releaseRes() {
        removeCancelMsg()
        sInstance = null
    }

    /**
     * Works in place on lists and returns that same object. Example: statuses [1, 2, 4, 3, 9]
     * become [4, 3] for type 4, [1, 2, 4, 3] for type 9 with isAllType, and [2] for type 2.
     */
    fun filterList(lists: MutableList<OrderInfoBean>, type: Int, isAllType: Boolean, originList: List<OrderInfoBean>?): List<OrderInfoBean> {
        var iterator = lists.iterator()
        for (element in iterator) {
            var remove = false
            if (originList != null) {
                for (entity in originList) {

                    // Duplicates are matched by orderId and dropped before the status check, so a
                    // repeated entry is removed whatever its status.
                    if (entity.orderId.equals(element.orderId)) {
                        remove = true
                        break
                    }
                }
                if (remove) {
                    LogUtil2.i(TAG, "find same orderid, remove id=${element.orderId} title=${element.title}")
                    iterator.remove()
                    continue
                }
            }
            if (isAllType) {
                if (type == element.orderStatus) {
                    iterator.remove()
                }
            } else {
                if (type == 4) {
                    if (element.orderStatus == 4 ||
                            element.orderStatus == 3) {
                        //keep
                    } else {
                        iterator.remove()
                    }
                } else {
                    if (element.orderStatus != type) {
                        iterator.remove()
                    }
                }
            }
        }
        return lists
    }

    /**
     * When the status is unchanged, the not-paid list is republished instead of the old one.
     * Otherwise oldStatus must be a valid tab: getOrderList throws for null or 3. The new status's
     * list is always published last.
     */
    fun notifyDataChange(oldStatus: Int?, newstatus: Int, orderInfoBean: OrderInfoBean?) {
        LogUtil2.i(TAG, "notifyDataChange oldStatus=$oldStatus newStatus=${newstatus} title=${orderInfoBean?.title}")
        if (oldStatus != null && oldStatus == newstatus) {
            // status unchanged: refresh the not-paid list
            val notPaidList = getOrderList(1)
            mPresenter!!.setOrderList(notPaidList, 1,
                    getHasMore(1))
        } else {
            // notify old list
            val oldList = getOrderList(oldStatus)
            mPresenter!!.setOrderList(oldList, oldStatus!!, getHasMore(oldStatus))
        }
        // notify new list
        val newList = getOrderList(newstatus)
        mPresenter!!.setOrderList(newList, newstatus, getHasMore(newstatus))
    }

    fun getHasMore(listType: Int): Boolean {
        var has = true
        when (listType) {
            0 -> {
                has = mAllHasMore
            }
            1 -> {
                has = mNotPaidHasMore
            }
            2 -> {
                has = mPaidHasMore
            }
            4 -> {
                has = mCancelHasMore
            }
        }
        return has
    }

    /**
     * orgStatus must be read before addEntity, because addEntity overwrites the bean's
     * orderStatus. Example: moving from 1 to 4 removes the bean from the not-paid list, inserts it
     * into the cancelled list, then publishes the not-paid and cancelled lists.
     */
    fun changeOrderStatus(orderInfoBean: OrderInfoBean?, status: Int) {
        LogUtil2.i(TAG, "changeOrderStatus title = ${orderInfoBean?.title}  status = ${orderInfoBean?.orderStatus} new = ${status}")
        val orgStatus = orderInfoBean?.orderStatus
        removeEntityFromList(mNotPaidOrderList, orderInfoBean)
        addEntity(orderInfoBean, status)
        changeAllListOrderStatus(orderInfoBean, status)
        notifyDataChange(orgStatus, status, orderInfoBean)
    }

    /**
     * Compares the new status with the bean's own status, not with the all-list entry's, and asks
     * the presenter to redraw the item in the all tab in either case.
     */
    private fun changeAllListOrderStatus(orderInfoBean: OrderInfoBean?, status: Int) {
        LogUtil2.i(TAG, "changeAllListOrderStatus title = ${orderInfoBean?.title}  status = ${orderInfoBean?.orderStatus} new = ${status}")
        val orgStatus = orderInfoBean?.orderStatus
        if (orgStatus != status) {
            changeAllOrderEntityStatus(orderInfoBean, status)
        }
        mPresenter!!.updateOrderItem(orderInfoBean, 0)
    }

    /**
     * Removes the order from the tab matching its status and from the all list, then republishes
     * the cancelled and all lists whatever the order's status was.
     */
    fun deleteOrder(orderInfoBean: OrderInfoBean?) {
        LogUtil2.i(TAG, "delete order=${orderInfoBean?.payOrderId} status=${orderInfoBean?.orderStatus}")
        removeEntity(orderInfoBean)
        removeEntityFromList(mAllOrderList, orderInfoBean)
        mPresenter!!.setOrderList(mCancelOrderList, 4, getHasMore(4))
        mPresenter!!.setOrderList(mAllOrderList, 0, getHasMore(0))
    }

    /**
     * A null bean or a status outside 1 to 4 removes nothing.
     */
    fun removeEntity(orderInfoBean: OrderInfoBean?) {
        when (orderInfoBean?.orderStatus) {
            1 -> {
                removeEntityFromList(mNotPaidOrderList, orderInfoBean)
            }
            2 -> {
                removeEntityFromList(mPaidOrderList, orderInfoBean)
            }
            3, 4 -> {
                removeEntityFromList(mCancelOrderList, orderInfoBean)
            }
        }
    }

    /**
     * Removes every entry with the same payOrderId; with a null bean the comparison is against
     * null, so entries whose payOrderId is null are removed.
     */
    fun removeEntityFromList(lists: MutableList<OrderInfoBean>, orderInfoBean: OrderInfoBean?) {
        var iterator = lists.iterator()
        for (element in iterator) {
            if (element.payOrderId == orderInfoBean?.payOrderId) {
                LogUtil2.i(TAG, "removeEntityFromList find title = ${element.title}")
                iterator.remove()
            }
        }
        LogUtil2.i(TAG, "after removeEntityFromList size=${lists.size}")
    }

    /**
     * The bean's status is set for any value, but only statuses 1, 2 and 4 insert it into a list.
     */
    fun addEntity(orderInfoBean: OrderInfoBean?, status: Int) {
        orderInfoBean?.orderStatus = status
        LogUtil2.i(TAG, "addEntity title = ${orderInfoBean?.title} type = $status")
        when (status) {
            1 -> {
                addToListOrderByCreateTime(mNotPaidOrderList, orderInfoBean)
            }
            2 -> {
                addToListOrderByCreateTime(mPaidOrderList, orderInfoBean)
            }
            4 -> {
                addToListOrderByCreateTime(mCancelOrderList, orderInfoBean)
            }
        }
    }

    /**
     * Keeps the list in descending createTime order: with times [30, 20, 10], a new 25 is first
     * greater than the entry at index 1 and goes there, giving [30, 25, 20, 10]. The oldest time
     * appends at the end. The whole list is still scanned after index is found, so a matching
     * orderId further on still cancels the insert. A null bean, or a null createTime, throws.
     */
    private fun addToListOrderByCreateTime(list: ArrayList<OrderInfoBean>, orderInfoBean: OrderInfoBean?) {
        var index = -1
        val size = list.size
        if (size > 0) {
            for (i in 0 until size) {
                val retail = list[i]
                // if in  list
                if (orderInfoBean != null && orderInfoBean.orderId == retail.orderId) {
                    // just return
                    return
                }
                if ((orderInfoBean?.createTime)!!.compareTo(retail.createTime!!) > 0 && index == -1) {
                    index = i
                }
            }
            if (index == -1) {
                list.add(orderInfoBean!!)
            } else {
                list.add(index, orderInfoBean!!)
            }
        } else {
            list.add(orderInfoBean!!)
        }
    }


    /**
     * Only changes the status of matching all-list entries; it never adds or removes any.
     */
    fun changeAllOrderEntityStatus(orderInfoBean: OrderInfoBean?, status: Int) {
        var iterator = mAllOrderList.iterator()
        for (element in iterator) {
            if (element.payOrderId == orderInfoBean?.payOrderId) {
                element.orderStatus = status
            }
        }
    }

    override fun getOrderListEntity(): OrderListBean {
        return mOrderListEntity!!
    }

    fun setCancelReasons(reasons: List<String>) {
        mCancelReasons = reasons
    }

    fun getCancelReasons(): List<String>? {
        return mCancelReasons
    }

    /**
     * A List response is cast without checking its elements. Any other response falls back to the
     * cancel_reasons string array, and the presenter is told to show the reasons either way.
     */
    fun parseReasons(responseBean: Any, view: MyOrderView) {
        if (responseBean is List<*>) {
            mCancelReasons = responseBean as List<String>
        } else {
            // fall back to the built-in cancel reasons
            var reasons = ChildrenModeAppLication.getInstance().getResources()
                    .getStringArray(R.array.cancel_reasons)
            // Arrays.asList gives a fixed-size list backed by the array, so adding to or removing
            // from these reasons throws.
            mCancelReasons = Arrays.asList(*reasons)
        }
        mPresenter!!.showCancelReasons(view)
    }

    /**
     * Re-filters both lists and replaces them with copies, recomputes each not-paid countdown from
     * the stored server time, posts fresh timeouts and republishes both lists.
     */
    fun updateRemainTime() {
        setList(0, mAllOrderList)
        setList(1, mNotPaidOrderList)
    }

    fun updateNotPaidInfo(orderViewModelTotalCount: Long) {
        mPresenter!!.updateNotPaidInfo(orderViewModelTotalCount )
    }

    /**
     * Asks the presenter to refresh the not-paid tab, type 1, without changing any list here.
     */
    fun notifyUpdateNotPaid() {
        LogUtil2.i(TAG , "notifyUpdateNotPaid")
        mPresenter!!.notifyListUpdate(1)
    }

}
