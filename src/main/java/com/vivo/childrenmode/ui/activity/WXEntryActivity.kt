/*
 * Receives callbacks from the WeChat SDK. onCreate and onNewIntent pass the launching intent to an
 * IWXAPI handle, which dispatches to onReq or onResp on this activity. onResp records the outcome
 * with ReportManager, and each callback finishes the activity.
 */
package com.vivo.childrenmode.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.vivo.childrenmode.common.analytics.EventLogger
import com.vivo.childrenmode.common.analytics.report.ReportManager
import com.vivo.childrenmode.util.LogUtil2

class WXEntryActivity : Activity(), IWXAPIEventHandler {
    private var wxApi: IWXAPI? = null

    companion object {
        private const val TAG = "CM.WXEntryActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtil2.d(TAG, "onCreate ")
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false)
        try {
            // An exception thrown while the SDK handles the intent is only printed, so onCreate
            // still completes.
            wxApi?.handleIntent(intent, this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        LogUtil2.d(TAG, "onNewIntent ")
        // setIntent makes getIntent() return the newest delivery before it is handed to the SDK.
        setIntent(intent)
        wxApi!!.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq) {
        LogUtil2.d(TAG, "onReq ")
        finish()
    }

    override fun onResp(resp: BaseResp) {
        LogUtil2.d(TAG, "onResp " + resp.errCode)
        when(resp.errCode) {
            BaseResp.ErrCode.ERR_OK -> {
                ReportManager.getInstance().setWxRespResult("1")
            }
            else -> {
                // Any code other than ERR_OK is recorded as "0", and the numeric errCode is also
                // sent as the event value.
                ReportManager.getInstance().setWxRespResult("0")
                EventLogger.reportEvent("10037_6_2", resp.errCode.toString())
            }
        }
        finish()
    }

}
