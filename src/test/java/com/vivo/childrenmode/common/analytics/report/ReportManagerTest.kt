/*
 * Checks that ReportManager's banner click and EventLogger.report both reach the analytics SDK as
 * recorded events, in call order, each with its name and parameter map built from the call's
 * arguments.
 */
package com.vivo.childrenmode.common.analytics.report

import com.vivo.analytics.AnalyticsAgent
import com.vivo.childrenmode.common.analytics.EventLogger
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReportManagerTest {

    @Test
    fun reportCallsReachTheSdkWithTheEventBuiltFromTheirArguments() {
        // Clearing first keeps events from other tests out of the exact list comparison.
        AnalyticsAgent.clear()
        ReportManager.getInstance().startReport()

        ReportManager.instance.reportBannerClick("2", "17")
        EventLogger.report("10037_2_3", "20005")

        assertEquals(listOf(
            AnalyticsAgent.Event("banner_click", mapOf("position" to "2", "banner_id" to "17")),
            AnalyticsAgent.Event("10037_2_3", mapOf("value" to "20005"))
        ), AnalyticsAgent.getEvents())
    }
}
