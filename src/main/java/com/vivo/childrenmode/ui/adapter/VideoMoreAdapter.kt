/*
 * Binds series beans into load-more list rows. convert loads the cover, using one drawable both as
 * placeholder and on error, and sets the title, description and episode count. It fills the price
 * line every time but shows it only when the bean needs charge.
 */
package com.vivo.childrenmode.ui.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.vivo.childrenmode.R
import com.vivo.childrenmode.bean.SeriesPartBean
import com.vivo.childrenmode.common.util.DeviceUtils
import com.vivo.childrenmode.util.ImageLoader

/** The rows of the more-videos list: cover, title, description, episode count and, on sale, the price. */
class VideoMoreAdapter(private val mContext: Context) : BaseQuickAdapter<SeriesPartBean, BaseViewHolder>(R.layout.item_video_more),
        LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: SeriesPartBean) {
        ImageLoader.with(mContext).load(item.coverPic).placeholder(R.drawable.shape_occupancy_pic)
                .error(R.drawable.shape_occupancy_pic).into(holder.getView<ImageView>(R.id.mVideoMoreCover))
        holder.setText(R.id.mVideoMoreTitle, item.title)
        holder.setText(R.id.mVideoMoreDesc, item.description)
        holder.setText(R.id.mVideoMoreCount, mContext.getString(R.string.video_episode_count, item.scenarioNum))
        // The price text is set even for free series and only visibility hides it, so each bind
        // must set both to keep a recycled row right.
        holder.setText(R.id.mVideoMorePrice, mContext.getString(R.string.origin_price, DeviceUtils.formatPrice(item.promotionPrice)))
        holder.getView<View>(R.id.mVideoMorePrice).visibility = if (item.needCharge) View.VISIBLE else View.GONE
    }
}
