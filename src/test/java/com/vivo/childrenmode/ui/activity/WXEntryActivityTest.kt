/*
 * Checks that WeChat payment answers reach the app's entry activity and are reported. answer sends
 * a PayResp through the SDK's own channel, confirms that the intent sent resolves to an activity
 * alias targeting WXEntryActivity, and builds that activity from it. The analytics recorder is
 * cleared first and reporting is started, and then each answer must add its events in order: a
 * success adds one event, and a cancel adds two.
 */
package com.vivo.childrenmode.ui.activity

import android.os.Bundle
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import com.vivo.analytics.AnalyticsAgent
import com.vivo.childrenmode.common.analytics.report.ReportManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WXEntryActivityTest {

    /** Sends a payment answer the way the WeChat SDK's channel does, and returns the entry it opened. */
    private fun answer(errCode: Int): WXEntryActivity {
        val app = RuntimeEnvironment.getApplication()
        val bundle = Bundle()
        // The SDK's toBundle fills in the response's fields, and errCode decides what the entry
        // reports.
        PayResp().apply { this.errCode = errCode }.toBundle(bundle)
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token")
        // This sends the intent the way WeChat does, to this app's package.
        MMessageActV2.send(app, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            content = app.packageName
            this.bundle = bundle
        })
        val sent = shadowOf(app).nextStartedActivity
        assertEquals(WXEntryActivity::class.java.name,
                app.packageManager.resolveActivity(sent, 0)!!.activityInfo.targetActivity)
        return Robolectric.buildActivity(WXEntryActivity::class.java, sent).setup().get()
    }

    @Test
    fun weChatPaymentAnswerIsReportedAndTheEntryCloses() {
        AnalyticsAgent.clear()
        // Events are recorded only after reporting has started.
        ReportManager.getInstance().startReport() // the app's screens have resumed
        assertTrue(answer(BaseResp.ErrCode.ERR_OK).isFinishing)
        answer(BaseResp.ErrCode.ERR_USER_CANCEL)
        // ERR_OK reports result "1". A cancel reports result "0", and a second event carries the
        // raw code, -2.
        assertEquals(listOf(
            AnalyticsAgent.Event("wx_pay_result", mapOf("result" to "1")),
            AnalyticsAgent.Event("wx_pay_result", mapOf("result" to "0")),
            AnalyticsAgent.Event("10037_6_2", mapOf("value" to "-2"))
        ), AnalyticsAgent.getEvents())
    }
}
