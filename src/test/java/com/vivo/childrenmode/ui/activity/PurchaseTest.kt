/*
 * Drives the purchase of series 122 through the player, the lock-screen check, the order
 * confirmation and the payment result. ContentServerRule serves the backend, and its await polls
 * until a view shows the expected state. setUp registers the app-list provider and stores the
 * credential "1234", so the check can be passed by tapping its keypad. Both tests share
 * commitOrder: it waits for the confirmation to load, commits, and returns the next started
 * intent. The first test ends on an unpaid order back in the player. The second moves the server
 * clock past thirty minutes to see the order expire.
 */
package com.vivo.childrenmode.ui.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vivo.childrenmode.R
import com.vivo.childrenmode.manager.AppListProvider
import com.vivo.childrenmode.manager.ProviderContract
import com.vivo.childrenmode.net.ContentServerRule
import com.vivo.childrenmode.plugin.lockpattern.LockPatternUtilsProxy
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/** Buying "Animal Moves" (122), on sale for 9.90 and not bought by the account. */
@RunWith(RobolectricTestRunner::class)
class PurchaseTest {
    @get:Rule
    val server = ContentServerRule()

    /**
     * Written as a getter, so each use reads the application of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        Robolectric.setupContentProvider(AppListProvider::class.java, ProviderContract.AUTHORITY)
        // The digits tapped on the verification keypad in the first test must match this
        // credential.
        LockPatternUtilsProxy(app).saveLockCredential("1234", 3)
    }

    /**
     * Returns the controller rather than the activity, so a test can pause and resume the player
     * later.
     */
    private fun player() = Robolectric.buildActivity(VideoPlayActivity::class.java,
        Intent(app, VideoPlayActivity::class.java).putExtra("seriesId", 122).putExtra("seriesName", "Animal Moves")).setup()

    /**
     * Both purchase bars hold a view with the id mPurchaseTv, so the lookup starts from the given
     * bar.
     */
    private fun button(player: Activity, bar: Int) = player.findViewById<View>(bar).findViewById<TextView>(R.id.mPurchaseTv)

    /** The confirmation places the order; the payment's answer opens the result page. */
    private fun commitOrder(intent: Intent): Intent {
        val confirm = Robolectric.buildActivity(ConfirmOrderActivity::class.java, intent).setup().get()
        // Commit is clicked only once the order's content layout is visible, that is, once its
        // details have loaded.
        server.await { confirm.findViewById<View>(R.id.mContentLayout).visibility == View.VISIBLE }
        confirm.findViewById<View>(R.id.mCommitOrderTv).performClick()
        // peek leaves the started intent in place; the return line then takes it off the queue.
        server.await { shadowOf(confirm).peekNextStartedActivity() != null }
        return shadowOf(confirm).nextStartedActivity
    }

    @Test
    fun paidSeriesGoesThroughTheCheckAndTheOrderToAPaymentThatAnswersUnpaid() {
        val controller = player()
        val player = controller.get()
        // The bottom bar shows purchased_now once the series is known to be on sale and not
        // bought.
        server.await { button(player, R.id.mPurchaseBottom).text == app.getString(R.string.purchased_now) }
        assertEquals(View.VISIBLE, player.findViewById<View>(R.id.mPurchaseCover).visibility)
        button(player, R.id.mPurchaseCover).performClick()

        val check = Robolectric.buildActivity(VerifyLockScreenPwdActivity::class.java, shadowOf(player).nextStartedActivity).setup().get()
        // The check carries request code 10, the same code the second test assumes.
        assertEquals(10, check.intent.getIntExtra("requestCode", -1))
        val keys = check.findViewById<ViewGroup>(R.id.verify_keys)
        // For each digit, finds the keypad child whose text is that digit and taps it.
        for (c in "1234") {
            (0 until keys.childCount).map { keys.getChildAt(it) }.first { it is TextView && it.text == c.toString() }.performClick()
        }
        // Running the main looper lets the finished check start the confirmation, which
        // commitOrder then reads.
        ShadowLooper.idleMainLooper()
        val result = commitOrder(shadowOf(check).nextStartedActivity)

        val page = Robolectric.buildActivity(PayResultActivity::class.java, result).setup().get()
        // The payment answers unpaid, so the result page shows the failure text.
        assertEquals(app.getString(R.string.video_order_pay_fail), page.findViewById<TextView>(R.id.mPayResult).text)

        // Back in the player, the order waits to be paid.
        controller.pause().resume()
        // After pause and resume the player asks the server again and now finds an open order.
        server.await { button(player, R.id.mPurchaseBottom).text == app.getString(R.string.go_to_pay) }
        assertEquals(View.VISIBLE, player.findViewById<View>(R.id.mExistOrderPayingTv).visibility)
    }

    @Test
    fun orderLeftUnpaidForThirtyMinutesExpires() {
        // As the parent check opens the confirmation (request code 10).
        commitOrder(Intent(app, ConfirmOrderActivity::class.java).putExtra("seriesId", 122).putExtra("seriesName", "Animal Moves"))
        val player = player().get()
        server.await { button(player, R.id.mPurchaseBottom).text == app.getString(R.string.go_to_pay) }

        // 30 minutes is 1,800,000 ms; adding 1000 moves the server clock to 1,801,000 ms, one
        // second past the limit.
        server.server.advance(TimeUnit.MINUTES.toMillis(30) + 1000)
        // Also runs the player's main-looper work scheduled within the next thirty minutes, so a
        // delayed check of the order can fire.
        ShadowLooper.idleMainLooper(30, TimeUnit.MINUTES)
        server.await { button(player, R.id.mPurchaseBottom).text == app.getString(R.string.purchased_now) }
        // Besides the button returning to purchased_now, the player shows the timeout toast.
        assertEquals(app.getString(R.string.video_order_timeout_cancel_purchase), ShadowToast.getTextOfLatestToast())
    }
}
