package com.vivo.childrenmode.net

import android.app.Activity
import android.content.Intent
import com.google.gson.JsonObject
import com.vivo.appstore.AppStore
import com.vivo.childrenmode.ChildrenModeAppLication
import com.vivo.childrenmode.R
import com.vivo.childrenmode.bean.RecommendApp
import com.vivo.childrenmode.bean.apprec.AppStoreEntity
import com.vivo.childrenmode.bean.apprec.AppsItemEntity
import com.vivo.childrenmode.net.callback.ResponseCallback
import com.vivo.childrenmode.util.LogUtil2

/**
 * The app store's requests and actions: the recommended apps come from the content server; an
 * app's detail page, download and install are the phone's app store's.
 */
object AppActionHelper {
    private const val TAG = "CM.AppActionHelper"

    /** The app-store configuration the server serves this app (a setting). */
    @JvmStatic
    fun getConfigId(): Int = ChildrenModeAppLication.getInstance().resources.getInteger(R.integer.app_store_config_id)

    /** The store's home: its picture and the categories with the first [size] apps of each: AppStoreEntity. */
    fun requestCategoriesRecApps(size: Int, moduleId: String, callback: ResponseCallback) {
        ContentNetClient.get("appstore/categories", mapOf("size" to size, "moduleId" to moduleId, "configId" to getConfigId()),
                JsonObject::class.java, Parsed(callback) { AppStoreEntity(it) })
    }

    /** [size] apps of a category from [start] on: AppsItemEntity. */
    fun requestNextPage(categoryId: Int, start: Int, size: Int, moduleId: String, callback: ResponseCallback) {
        ContentNetClient.get("appstore/category/apps", mapOf("categoryId" to categoryId, "start" to start, "size" to size,
                "moduleId" to moduleId, "configId" to getConfigId()), JsonObject::class.java, Parsed(callback) { AppsItemEntity(it) })
    }

    /**
     * Opens the app's page in the phone's app store, which downloads and installs it at once when
     * [download]; [pageType] "1" the store's home, "2" a category's list.
     */
    fun openAppDetail(activity: Activity, download: Boolean, app: RecommendApp?, position: Int, extra: String?, pageType: String) {
        app ?: return
        val report = app.getDataReportString(if (pageType == "1") RecommendApp.PageType.MAIN else RecommendApp.PageType.MORE)
        LogUtil2.d(TAG, "openAppDetail ${app.pkgName} download=$download pos=$position")
        AppStore.openDetail(activity, app.pkgName!!, app.titleZh, download, if (extra == null) report else "$report&&$extra")
    }

    /** Starts an installed app. */
    fun launchApp(app: RecommendApp) {
        val context = ChildrenModeAppLication.getInstance()
        val intent = context.packageManager.getLaunchIntentForPackage(app.pkgName!!) ?: return
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /** Hands the server's data to [callback] as the bean [parse] reads from its JSON text. */
    private class Parsed(private val callback: ResponseCallback, private val parse: (String) -> Any) : ResponseCallback {
        override fun onResponse(responseBean: Any) = callback.onResponse(parse(responseBean.toString()))

        override fun onError(errorCode: Int, message: String?) = callback.onError(errorCode, message)
    }
}
