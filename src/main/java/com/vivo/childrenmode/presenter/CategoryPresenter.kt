package com.vivo.childrenmode.presenter

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.vivo.childrenmode.bean.ChildActivityCategoryBean
import com.vivo.childrenmode.bean.StoriesBean
import com.vivo.childrenmode.contract.CategoryContract
import com.vivo.childrenmode.net.ContentNetClient
import com.vivo.childrenmode.net.callback.ResponseCallback
import com.vivo.childrenmode.util.LogUtil2

/**
 * Asks the content server for the parent-child activities and tells [view] what came back: an age
 * group's categories, a category's stories [PAGE_SIZE] a page, and the address of a story's page.
 */
class CategoryPresenter(private val view: CategoryContract.CategoryView, context: Context) {

    /** Any failure shows as no categories. */
    fun loadCategories(ageId: Int) {
        ContentNetClient.get("activity/categories", mapOf("ageId" to ageId),
                object : TypeToken<ArrayList<ChildActivityCategoryBean>>() {}.type, object : ResponseCallback {
            override fun onResponse(responseBean: Any) {
                @Suppress("UNCHECKED_CAST")
                view.showCategories(responseBean as List<ChildActivityCategoryBean?>)
            }

            override fun onError(errorCode: Int, message: String?) {
                LogUtil2.error(TAG, "loadCategories $errorCode $message")
                view.showCategories(null)
            }
        })
    }

    /** Page [pageNo] (from 1) of the category's stories; an unreachable server is a network error. */
    fun getStories(categoryId: Long, pageNo: Int) {
        ContentNetClient.get("activity/stories", mapOf("categoryId" to categoryId, "pageNo" to pageNo, "pageSize" to PAGE_SIZE),
                StoriesBean::class.java, object : ResponseCallback {
            override fun onResponse(responseBean: Any) = view.showStories(responseBean as StoriesBean)

            override fun onError(errorCode: Int, message: String?) {
                LogUtil2.error(TAG, "getStories $errorCode $message")
                if (errorCode == ContentNetClient.ERROR_NETWORK) view.showNetworkError() else view.showStories(null)
            }
        })
    }

    /** The address of the story's page; any failure shows the error page. */
    fun loadStory(storyId: Long) {
        ContentNetClient.get("activity/story/page", mapOf("storyId" to storyId), String::class.java, object : ResponseCallback {
            override fun onResponse(responseBean: Any) = view.loadContent(responseBean as String)

            override fun onError(errorCode: Int, message: String?) {
                LogUtil2.error(TAG, "loadStory $errorCode $message")
                view.showError()
            }
        })
    }

    companion object {
        private const val TAG = "CM.CategoryPresenter"
        const val PAGE_SIZE = 10
    }
}
