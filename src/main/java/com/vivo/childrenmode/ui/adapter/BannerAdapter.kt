/*
 * A pager adapter over a list of BannerModel. Each page is a rounded image made fresh in
 * instantiateItem and removed in destroyItem. setData swaps the list, and POSITION_NONE makes the
 * pager rebuild every page after the change. A tap runs the listener first and then opens
 * BannerWebActivity with the banner's URL.
 */
package com.vivo.childrenmode.ui.adapter

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.vivo.childrenmode.model.BannerModel
import com.vivo.childrenmode.ui.view.RoundImageView2
import com.vivo.childrenmode.util.LogUtil2

/** The banners' pages: each shows its cover picture; a tap opens the banner's page. */
class BannerAdapter(private val context: Context) : PagerAdapter() {
    private var banners: List<BannerModel> = emptyList()
    private var onItemClick: ((View) -> Unit)? = null

    fun setData(list: List<BannerModel>?) {
        // Null clears the pages.
        banners = list ?: emptyList()
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: (View) -> Unit) {
        onItemClick = listener
    }

    override fun getCount(): Int = banners.size

    /**
     * Every page counts as changed, so notifyDataSetChanged recreates them all.
     */
    override fun getItemPosition(item: Any): Int = PagerAdapter.POSITION_NONE

    /**
     * Each page's key object is its own view.
     */
    override fun isViewFromObject(view: View, item: Any): Boolean = view === item

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val banner = banners[position]
        val image = RoundImageView2(context)
        image.scaleType = ImageView.ScaleType.CENTER_CROP
        Glide.with(context).load(banner.coverPic).into(image)
        image.setOnClickListener { v ->
            onItemClick?.invoke(v)
            // If no activity can take the intent, the failure is logged and not thrown.
            try {
                context.startActivity(Intent(context, com.vivo.childrenmode.ui.activity.BannerWebActivity::class.java)
                        .setData(Uri.parse(banner.url)))
            } catch (e: ActivityNotFoundException) {
                LogUtil2.w("CM.BannerAdapter", "no page for ${banner.url}")
            }
        }
        container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return image
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        container.removeView(item as View)
    }
}
