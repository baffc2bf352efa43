/*
 * A card for one purchased subscription. After inflation it caches its child views and listens for
 * clicks on the whole card layout. bind fills in the title and progress and compares the expiry
 * time with the server time held by the PurchasedFragment's presenter. From that comparison and
 * the resource status, it shows either a taken-off image or the cover loaded through Glide. A
 * click opens VideoPlayActivity for the series and then reports the click with the page type
 * chosen in bind. bind needs the view's context to be a MainActivity whose purchased fragment and
 * presenter exist.
 */
package com.vivo.childrenmode.ui.view

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.vivo.childrenmode.R
import com.vivo.childrenmode.bean.SubscriptionInfoBean
import com.vivo.childrenmode.common.analytics.report.ReportManager
import com.vivo.childrenmode.ui.activity.MainActivity
import com.vivo.childrenmode.ui.activity.VideoPlayActivity
import com.vivo.childrenmode.ui.fragment.PurchasedFragment
import com.vivo.childrenmode.util.LogUtil2

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

class SubscriptionView : RelativeLayout, View.OnClickListener {

    private var coverView: ImageView? = null
    private var titleView: TextView? = null
    private var progressView: TextView? = null
    private var statusView: TextView? = null
    private var expireView: TextView? = null

    private var info: SubscriptionInfoBean? = null
    private var pageType: String? = null
    private var expired = false
    private var takeOff = false

    /**
     * Holds the constructor's context, so that bind can cast it to MainActivity and openVideoPlay
     * can start activities from it.
     */
    private var context: Context? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        this.context = context
    }

    constructor(context: Context) : super(context) {
        this.context = context
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        coverView = findViewById(R.id.sub_cover_pic)
        titleView = findViewById(R.id.sub_title)
        progressView = findViewById(R.id.sub_progress_num)
        statusView = findViewById(R.id.sub_status)
        expireView = findViewById(R.id.sub_expire)

        val layout = findViewById<View>(R.id.subscription_layout)
        layout.setOnClickListener(this)
    }

    fun bind(entity: SubscriptionInfoBean, type: Int) {
        this.info = entity
        // Page type reported when the item is clicked
        if (type == 1) {
            pageType = "0"
        }
        // Types other than 1 and 2 leave pageType as the previous bind set it, or null if it was
        // never set.
        if (type == 2) {
            pageType = "1"
        }

        titleView!!.text = entity.title
        progressView!!.text = entity.watchedProgress

        val expireTime = entity.expireTime
        var activity:MainActivity = context as MainActivity
        var fragment: PurchasedFragment = activity.getPurchasedFragmentInstance()!!
        var time = fragment.presenter!!.serverTime
        // Both times use the minute-precision pattern yyyy-MM-dd HH:mm. A string that fails to
        // parse leaves its Date null, and the exception is only printed.
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm")
        var expD: Date? = null
        var serverD: Date? = null
        var exp: Long = 0L
        var server: Long = 0L
        try {
            expD = format.parse(expireTime)
            serverD = format.parse(time)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        // An expiry time that can't be parsed stays at 0, so the subscription is treated as
        // expired.
        if (expD != null) {
            exp = expD.getTime()
        }
        if (serverD != null) {
            server = serverD.getTime()
        } else {
            server = System.currentTimeMillis()
        }
        LogUtil2.debug("CM.SubscriptionView", "expireTime=$expireTime" + " serverTime=" + time)
        // The expiry must be strictly later than the reference time, so equal times count as
        // expired.
        if (exp > server) {
            expired = false
            expireView!!.text = resources.getString(R.string.subscription_not_expire, expireTime)
            expireView!!.setTextColor(resources.getColor(R.color.order_strip_color))
        } else {
            expired = true
            expireView!!.text = resources.getString(R.string.subscription_expire, expireTime)
            expireView!!.setTextColor(resources.getColor(R.color.subscription_title_color))
        }

        // Status 9 while valid, or any status other than 1 once expired, means taken off
        takeOff = if (!expired) {
            info!!.resourceStatus == 9
        } else {
            info!!.resourceStatus != 1
        }
        // A taken-off item shows a fixed drawable and the status label instead of loading the
        // cover.
        if (takeOff) {
            coverView!!.setImageDrawable(getContext().getDrawable(R.drawable.purchased_take_off))
            statusView!!.visibility = View.VISIBLE
        } else {
            // The banner background is shown while the cover loads and again if it fails to load.
            Glide.with(context!!)
                .load(entity.coverPic)
                .placeholder(R.drawable.banner_layout_bg)
                .error(R.drawable.banner_layout_bg)
                .into(coverView!!)

            statusView!!.visibility = View.GONE
        }
    }

    fun bindEntity(bean: SubscriptionInfoBean) {

    }

    override fun onClick(v: View) {
        // Clicks arrive here only from the card layout registered in onFinishInflate.
        if (v.id == R.id.subscription_layout) {
            openVideoPlay()
        }
    }

    private fun openVideoPlay() {
        val intent = Intent(context, VideoPlayActivity::class.java)
        // Together with NEW_TASK, CLEAR_TASK clears the task the player is started in, so the
        // player becomes its root activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.putExtra("seriesId", info!!.resourceId.toInt())
        intent.putExtra("seriesName", info!!.title)
        // Passes the takeOff value worked out by the last bind call.
        intent.putExtra("video_take_off", takeOff)
        intent.putExtra("page_from", "8")
        context!!.startActivity(intent)

        // The click is reported after the player is launched. Every field passed here is
        // force-unwrapped but the exceed, so a null title or progress throws; an exceed that can't
        // be read is reported empty.
        ReportManager.getInstance().reportPurchasedClick(pageType!!, info!!.resourceId.toString(),
                info!!.title!!, info!!.watchedProgress!!, info!!.getExceed() ?: "", info!!.getSoldOutData())
    }
}
