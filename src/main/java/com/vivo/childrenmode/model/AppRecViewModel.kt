/*
 * Holds recommended apps, grouped by category, for the UI. The outer LiveData holds a map from
 * category id to a separate LiveData per category, so one category can update without the whole
 * map being re-sent. The first read of categoryItemMaps starts the network load, so moduleId must
 * be assigned before that read. requestNextPage fetches more of one category in pages of
 * DEFAULT_REQUEST_SIZE and uses each entity's isLoadingNextPage flag to stop overlapping requests.
 */
package com.vivo.childrenmode.model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.vivo.childrenmode.bean.apprec.AppStoreEntity
import com.vivo.childrenmode.bean.apprec.AppsItemEntity
import com.vivo.childrenmode.bean.apprec.CategoryItemEntity
import com.vivo.childrenmode.net.AppActionHelper
import com.vivo.childrenmode.net.callback.ResponseCallback
import com.vivo.childrenmode.util.LogUtil2

class AppRecViewModel: ViewModel(){

    /**
     * Both request methods read this lateinit field, and so does the lazy initializer below.
     * Reading it before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var moduleId:String
    /**
     * This is only assigned when an AppStoreEntity response arrives, and it is set to "" if the
     * response has none. Reading it before that throws.
     */
    lateinit var homePic:String
    /**
     * The lazy block creates the LiveData and starts the request on first access. Its value stays
     * null until the response arrives.
     */
    private val categoryRecAppMaps: MutableLiveData<Map<Int, MutableLiveData<CategoryItemEntity>>> by lazy {
        val data = MutableLiveData<Map<Int, MutableLiveData<CategoryItemEntity>>>().apply {
            loadCategoriesRecApps(this)
        }
        data
    }

    companion object {
        const val TAG = "CM.APPRecViewModel"
        /**
         * This size is used both for the page size of each request and for how far requestStart
         * moves forward after each page.
         */
        const val DEFAULT_REQUEST_SIZE: Int = 20
        const val CATEGORY_ID_ARGS = "categoryId_args"

        /**
         * With the same owner, this returns the same instance. NewInstanceFactory needs the
         * no-argument constructor.
         */
        fun getAppRecViewModel(viewModelStoreOwner: ViewModelStoreOwner): AppRecViewModel {
           return ViewModelProvider(viewModelStoreOwner,
                   ViewModelProvider.NewInstanceFactory()).get(AppRecViewModel::class.java)
        }
    }

    val categoryItemMaps: MutableLiveData<Map<Int,MutableLiveData<CategoryItemEntity>>>
        get() = categoryRecAppMaps

    /**
     * Re-sends the current values without any network call. postValue can be called from any
     * thread. If the map has not loaded yet, null is posted.
     */
    fun refresh() {
        categoryRecAppMaps.postValue(categoryRecAppMaps.value)
        categoryRecAppMaps.value?.values?.forEach {
            it.postValue(it.value)
        }
    }

    /**
     * This does nothing when the map has not loaded or has no entry for the category id.
     */
    fun updateCategoryItem(categoryItemEntity: CategoryItemEntity) {
        categoryRecAppMaps.value?.let {
            val liveData = it[categoryItemEntity.categoryId]
            liveData?.value = categoryItemEntity
        }
    }
    /**
     * The load replaces the whole map with new per-category LiveData objects. Anything observing
     * an old inner LiveData must get the new one through the outer LiveData.
     */
    fun requestMainPage() {
        loadCategoriesRecApps(categoryRecAppMaps)
    }

    private fun loadCategoriesRecApps(result: MutableLiveData<Map<Int, MutableLiveData<CategoryItemEntity>>>) {
        LogUtil2.debug(TAG, "loadCategoriesRecApps start")
        AppActionHelper.requestCategoriesRecApps(DEFAULT_REQUEST_SIZE,moduleId, object : ResponseCallback {
            override fun onResponse(responseBean: Any) {
                LogUtil2.debug(TAG, "loadCategoriesRecApps response = $responseBean")
                // A response of any other type is ignored, and observers are not notified.
                if (responseBean is AppStoreEntity) {
                    homePic = responseBean.homePic ?: ""
                    val maps = HashMap<Int, MutableLiveData<CategoryItemEntity>>()
                    responseBean.categoryItems.forEach {
                        //非空验证
                        if (it.appsItemEntity!!.appList.isNullOrEmpty()) {
                            return@forEach
                        }
                        maps[it.categoryId] = MutableLiveData<CategoryItemEntity>().apply {
                            value = it
                        }
                    }
                    // This uses setValue, which LiveData only allows on the main thread.
                    result.value = maps
                }
            }

            override fun onError(errorCode: Int, message: String?) {
                LogUtil2.debug(TAG, "loadCategoriesRecApps errorCode = $errorCode, message = $message")
                // Setting the same value again still notifies observers, even though nothing
                // changed.
                result.value = result.value // 重新分发当前值
            }
        })
    }

    fun requestNextPage(categoryItemEntity: CategoryItemEntity) {
        LogUtil2.debug(TAG, "requestNextPage")
        // A page request for this entity is already in flight, so a second one is not started.
        if(categoryItemEntity.isLoadingNextPage){
            return
        }
        // When there is no next page and isMorePageNotRequest is false, the entity is re-sent
        // unchanged instead of being requested. The `!!` throws if the map or the category is
        // missing.
        if(!categoryItemEntity.appsItemEntity!!.isHasNext && !categoryItemEntity.isMorePageNotRequest){
            //已经全部加载完毕
            categoryRecAppMaps.value!![categoryItemEntity.categoryId]!!.value = categoryItemEntity
            return
        }
        LogUtil2.debug(TAG, "requestNextPage categoryItemEntity = ${categoryItemEntity.categoryTitle}")
        // Set before the request starts, and cleared in both callbacks.
        categoryItemEntity.isLoadingNextPage = true
        val cateId = categoryItemEntity.categoryId
        val start = categoryItemEntity.requestStart

        AppActionHelper.requestNextPage(cateId, start, DEFAULT_REQUEST_SIZE,
                moduleId,
                object : ResponseCallback {
            override fun onResponse(responseBean: Any) {
                LogUtil2.debug(TAG, "requestNextPage responseBean = $responseBean")
                // The flag is cleared before the type check, so a response of an unexpected type
                // still lets a later request run.
                categoryItemEntity.isLoadingNextPage = false
                val currentCategoryFeedsMap = categoryRecAppMaps.value
                if(responseBean !is AppsItemEntity) {
                    return
                }
                // The category can be missing if requestMainPage has replaced the map in the
                // meantime. Then the page is dropped and requestStart does not move.
                if (null != currentCategoryFeedsMap!![categoryItemEntity.categoryId]) {
                    LogUtil2.debug(TAG, "requestNextPage categoryId = ${categoryItemEntity.categoryId} start = ${categoryItemEntity.requestStart}")
                    // For example, requestStart 0 becomes 20 after the first page, so the next
                    // request starts at offset 20.
                    categoryItemEntity.requestStart = categoryItemEntity.requestStart.plus(DEFAULT_REQUEST_SIZE)
                    currentCategoryFeedsMap[categoryItemEntity.categoryId]!!.value = categoryItemEntity.append(responseBean)
                }
            }

            override fun onError(errorCode: Int, message: String?) {
                LogUtil2.debug(TAG, "requestNextPage cateId = $cateId, start = ${categoryItemEntity.requestStart}, errorCode = $errorCode, message = $message")
                val currentCategoryFeedsMap = categoryRecAppMaps.value
                categoryItemEntity.isLoadingNextPage = false
                if (null != currentCategoryFeedsMap!![categoryItemEntity.categoryId]) {
                    // Re-sending the entity lets observers see that isLoadingNextPage is now
                    // false. requestStart is unchanged, so a retry asks for the same offset.
                    currentCategoryFeedsMap[categoryItemEntity.categoryId]!!.value = categoryItemEntity
                }
            }
        })
    }
}
