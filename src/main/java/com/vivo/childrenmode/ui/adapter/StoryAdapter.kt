/*
 * Binds story beans into the rows of a BaseQuickAdapter with load-more support. convert sets the
 * title and label and loads the cover with a default drawable. It also sets a click listener that
 * starts the detail screen with the story's id and the category name the adapter was built with.
 */
package com.vivo.childrenmode.ui.adapter

import android.content.Intent
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.vivo.childrenmode.R
import com.vivo.childrenmode.bean.StoryItemBean
import com.vivo.childrenmode.ui.activity.StoryDetailActivity
import com.vivo.childrenmode.util.ImageLoader

/**
 * The stories of one category (StoryFragment): cover, title and label; a tap opens the story's
 * page (StoryDetailActivity) with its id and the category's name.
 */
class StoryAdapter(private val activity: FragmentActivity, fragmentId: Int, private val categoryName: String) :
        BaseQuickAdapter<StoryItemBean, BaseViewHolder>(R.layout.item_story), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: StoryItemBean) {
        holder.setText(R.id.mStoryTitle, item.title).setText(R.id.mStoryLabel, item.label)
        ImageLoader.loadImage(activity, item.coverPic, holder.getView<ImageView>(R.id.mStoryCover), R.drawable.story_cover_default)
        // Set on each bind, so a recycled row opens the story it shows now.
        holder.itemView.setOnClickListener {
            val intent = Intent(activity, StoryDetailActivity::class.java)
            intent.putExtra("storyId", item.id)
            intent.putExtra("categoryName", categoryName)
            activity.startActivity(intent)
        }
    }
}
