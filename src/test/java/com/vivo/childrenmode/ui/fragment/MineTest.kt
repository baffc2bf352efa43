/*
 * Exercises the Mine tab, favourites, the Purchased tab and the order list of MainActivity against
 * ContentServerRule. Requests go either through the app's screens or straight through
 * ContentNetClient and OrderRequest with the shared callback, whose answer ask waits for. That way
 * the server's state can be checked after the screens changed it. Screens opened from another are
 * built by next from the intent that screen queued, after checking the intent's class. shot writes
 * PNG renderings of some screens to target so they can be looked at.
 */
package com.vivo.childrenmode.ui.fragment

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vivo.childrenmode.R
import com.vivo.childrenmode.bean.FavoriteResponseBean
import com.vivo.childrenmode.bean.OrderListBean
import com.vivo.childrenmode.manager.UserInfoManager
import com.vivo.childrenmode.model.PreferenceModel
import com.vivo.childrenmode.net.ContentNetClient
import com.vivo.childrenmode.net.ContentServerRule
import com.vivo.childrenmode.net.OrderRequest
import com.vivo.childrenmode.net.callback.ResponseCallback
import com.vivo.childrenmode.ui.activity.MainActivity
import com.vivo.childrenmode.ui.activity.MyFavoriteActivity
import com.vivo.childrenmode.ui.activity.MyOrderActivity
import com.vivo.childrenmode.ui.activity.OrderDetailActivity
import com.vivo.childrenmode.ui.activity.VerifyLockScreenPwdActivity
import com.vivo.childrenmode.ui.adapter.MyOrderAdapter
import com.vivo.childrenmode.ui.view.MyOrderView
import com.vivo.childrenmode.ui.view.SubscriptionView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import java.io.File
import java.time.Duration

/** J17: the mine tab, favourites, the purchased tab and my orders against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class MineTest {
    @get:Rule
    val server = ContentServerRule()

    /**
     * The last response bean, or the error code after a failure. null means no answer yet. Shared
     * by every ask, so only one request can be outstanding.
     */
    private var answer: Any? = null
    private val callback = object : ResponseCallback {
        override fun onResponse(responseBean: Any) { answer = responseBean }
        override fun onError(errorCode: Int, message: String?) { answer = errorCode }
    }

    /**
     * The app database's first opening asks for the licence again: it is opened first (the role
     * an earlier test's application left in UserInfoManager, a singleton, is dropped so it is read).
     */
    @Before
    fun licenceAccepted() {
        UserInfoManager.getInstance().reload()
        // The value is discarded; only the read matters here.
        UserInfoManager.getInstance().createRoleDone
        PreferenceModel.getInstance().setLicenseAccept(true)
    }

    /**
     * Builds a fresh home for each test, shown and resumed.
     */
    private fun main() = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()

    /**
     * Fails unless the next started intent targets cls, then builds that screen from the intent,
     * so extras reach it as they would on a device.
     */
    private fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().visible().get()
    }

    /**
     * Clears answer first so an earlier answer is not taken. The result is a bean on success or an
     * Int error code on failure, so callers cast it.
     */
    private fun ask(request: (ResponseCallback) -> Unit): Any {
        answer = null
        request(callback)
        server.await { answer != null }
        return answer!!
    }

    /**
     * Only the rows the RecyclerView has laid out are children, not every item in its adapter.
     */
    private fun rows(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it) }

    private fun shot(activity: Activity, name: String) {
        val decor = activity.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        File("target/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun mineTabCountsUnpaidAndOrdersAreCancelledAndDeleted() {
        // Creates an unpaid order before the home starts, so the Mine tab has one to count.
        ask { ContentNetClient.post("order/create", mapOf("packageId" to 502), Any::class.java, it) }
        val main = main()
        main.findViewById<View>(R.id.mTabMine).performClick()
        shadowOf(main.mainLooper).idle()
        val count = main.findViewById<TextView>(R.id.mPurchasedMessage)
        // The count appears only once the server has answered.
        server.await { count.isShown }
        assertEquals("1 unpaid", count.text.toString())
        shot(main, "mine_tab")
        main.findViewById<View>(R.id.mRoleArea).performClick()
        assertEquals(VerifyLockScreenPwdActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        main.findViewById<View>(R.id.mPurchasedArea).performClick()
        val orders = next(main, MyOrderActivity::class.java)
        val all = orders.getPage(0)!!.recyclerView
        // Waits until at least three order rows are laid out.
        server.await { all.childCount >= 3 }
        shot(orders, "my_orders")
        // The first row whose mStatus is 1 is the order to cancel.
        val unpaid = rows(all).filterIsInstance<MyOrderView>().first { it.mStatus == 1 }
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        unpaid.findViewById<View>(R.id.button2).performClick()
        server.await { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        // After the chosen dialog item is clicked, the list on page 4 must hold two orders.
        server.await { (orders.getPage(4)!!.recyclerView.adapter as MyOrderAdapter).data.size == 2 }
        // The server is then asked directly for the same page, so both it and the screen must
        // agree on two.
        assertEquals(2, (ask { OrderRequest.requestOrders(4, 1, 20, null, it, "test") } as OrderListBean).totalCount)

        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        // Switches to the list that getPage(4) returns.
        orders.findViewById<View>(R.id.order_cancel).performClick()
        val cancelled = orders.getPage(4)!!.recyclerView
        server.await { cancelled.childCount > 0 }
        (rows(cancelled).first() as MyOrderView).findViewById<View>(R.id.button1).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Confirming the delete dialog must leave one order, both in the list and on the server.
        server.await { (cancelled.adapter as MyOrderAdapter).data.size == 1 }
        assertEquals(1, (ask { OrderRequest.requestOrders(4, 1, 20, null, it, "test") } as OrderListBean).totalCount)

        orders.findViewById<View>(R.id.order_all).performClick()
        shadowOf(orders.mainLooper).idle()
        // Back on the All list, the first row opens the order's details, which must show a title.
        rows(all).first().performClick()
        val detail = next(orders, OrderDetailActivity::class.java)
        assertTrue(detail.findViewById<TextView>(R.id.detail_title).text.isNotEmpty())
    }

    @Test
    fun favouritesListAndDeleteUntilEmpty() {
        val main = main()
        main.findViewById<View>(R.id.mTabMine).performClick()
        shadowOf(main.mainLooper).idle()
        main.findViewById<View>(R.id.mCollectionArea).performClick()
        val favorites = next(main, MyFavoriteActivity::class.java)
        val adapter = favorites.getAdapter()
        // The server's favourites must load as three items.
        server.await { adapter.data.size == 3 }
        val list = favorites.findViewById<RecyclerView>(R.id.mMyFavoriteRecycleView)
        shadowOf(favorites.mainLooper).idle()
        // The long press on the first row and the delete button together must remove exactly one
        // item.
        list.getChildAt(0).performLongClick()
        favorites.findViewById<View>(R.id.mDeleteBtn).performClick()
        server.await { adapter.data.size == 2 }
        // The server must also report two left.
        val left = ask { ContentNetClient.get("favorite/list", emptyMap(), FavoriteResponseBean::class.java, it) }
        assertEquals(2, (left as FavoriteResponseBean).totalCount)

        // The rest are deleted straight through the client, so a new favourites screen finds none.
        ask { ContentNetClient.post("favorite/delete", mapOf("contents" to "1,2,3"), Any::class.java, it) }
        val again = Robolectric.buildActivity(MyFavoriteActivity::class.java, Intent()).setup().visible().get()
        // An empty list is shown through the adapter's empty view.
        server.await { again.getAdapter().isUseEmpty && again.getAdapter().hasEmptyView() }
        // With the empty view in use, the adapter reports a single item.
        assertEquals(1, again.getAdapter().itemCount)
    }

    @Test
    fun purchasedTabShowsExpiredAndTakenDownSeries() {
        val main = main()
        main.findViewById<View>(R.id.mTabPurchased).performClick()
        shadowOf(main.mainLooper).idle()
        val pager = main.findViewById<androidx.viewpager.widget.ViewPager>(R.id.mPurchasedPager)
        val learning = (pager.getChildAt(0) as com.vivo.childrenmode.ui.view.PurchasedLayoutView).recyclerView
        // The first page must lay out exactly two subscriptions.
        server.await { learning.childCount == 2 }
        // The expiry text of each row, in list order, is compared with one still valid and one
        // expired.
        val expiry = rows(learning).map { it.findViewById<TextView>(R.id.sub_expire).text.toString() }
        assertEquals(listOf("Valid until 2099-03-01 10:02", "Expired 2024-01-01 08:00"), expiry)
        val learned = (pager.getChildAt(1) as com.vivo.childrenmode.ui.view.PurchasedLayoutView).recyclerView
        // Until its page arrives the list may show its empty view.
        server.await { learned.childCount == 1 && learned.getChildAt(0) is SubscriptionView }
        // The second page's single subscription must show its status view.
        assertTrue((learned.getChildAt(0) as SubscriptionView).findViewById<View>(R.id.sub_status).isShown)
    }
}
