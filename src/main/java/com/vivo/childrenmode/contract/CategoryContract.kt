package com.vivo.childrenmode.contract

import com.vivo.childrenmode.bean.ChildActivityCategoryBean
import com.vivo.childrenmode.bean.StoriesBean

/**
 * The parent-child activities: their categories (LoveChildActivity), each category's stories page
 * by page (StoryFragment) and one story's page (StoryDetailActivity). One view contract serves the
 * three screens; each overrides what it shows, the rest do nothing.
 */
interface CategoryContract {

    interface CategoryView {
        /** The age group's categories; null when they could not be had. */
        fun showCategories(list: List<ChildActivityCategoryBean?>?) {}

        /** One page of a category's stories; null when it could not be had. */
        fun showStories(storiesBean: StoriesBean?) {}

        /** The device has no network, so nothing was asked. */
        fun showNetworkError() {}

        fun showUrl(url: String) {}

        fun showUrlError(url: String) {}

        fun onCategoriesLoaded(list: List<ChildActivityCategoryBean>?) {}

        fun onStoryLoaded(story: StoriesBean?) {}

        /** The address of the story's page, to load. */
        fun loadContent(url: String) {}

        /** The story's page could not be had. */
        fun showError() {}
    }
}
