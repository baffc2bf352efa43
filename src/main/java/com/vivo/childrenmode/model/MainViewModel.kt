/*
 * Exposes a screen's group id, banner list and category series as LiveData that
 * MainModelDataFactory requests fill. The group id is requested on its first access. Banner and
 * category refreshes read the id's current value, so they may run only after an id has been
 * posted.
 */
package com.vivo.childrenmode.model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

import com.vivo.childrenmode.bean.CategoriesSeriesBean
import com.vivo.childrenmode.net.SeriesRepository

class MainViewModel : ViewModel() {

    companion object {
        private const val TAG = "CM.MainViewModel"
        /**
         * Returns the instance scoped to the given owner, created with a no-argument factory.
         */
        fun getMainViewModel(viewModelStoreOwner: ViewModelStoreOwner): MainViewModel {
            return ViewModelProvider(
                viewModelStoreOwner,
                ViewModelProvider.NewInstanceFactory()
            )[MainViewModel::class.java]
        }

        private const val DEFAULT_LIMITS = 4
    }

    val mBannerList = MutableLiveData<ArrayList<BannerModel>>()
    val mGroupId by lazy {
        MutableLiveData<Int>().apply {
            MainModelDataFactory.requestGroupId(this)
        }
    }
    val mCategoriesSeriesBean = MutableLiveData<CategoriesSeriesBean>()

    /**
     * Re-requests into the same LiveData, so observers stay attached, and also refreshes
     * SeriesRepository.
     */
    fun refreshGroupId() {
        MainModelDataFactory.requestGroupId(mGroupId)
        SeriesRepository.refresh()
    }

    fun refreshBanner() {
        MainModelDataFactory.requestBanner(mGroupId.value!!, mBannerList)
    }

    fun refreshCategoriesSiries() {
        MainModelDataFactory.requestCategoriesSeries(
            mGroupId.value!!,
            DEFAULT_LIMITS,
            mCategoriesSeriesBean
        )
    }
}
