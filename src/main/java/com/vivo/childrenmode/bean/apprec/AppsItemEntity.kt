/*
 * Holds a growing list of recommended apps parsed from JSON, together with whether another page
 * can be requested. Both constructors feed the shared init, which reads "hasNext" and every entry
 * of "appList". Later pages are merged in through append, which counts pages and skips apps whose
 * package name is already listed.
 */
package com.vivo.childrenmode.bean.apprec

import android.text.TextUtils
import com.vivo.childrenmode.bean.RecommendApp
import org.json.JSONException
import org.json.JSONObject

class AppsItemEntity {
    var isHasNext = false
        private set
    private val recommendApps: MutableList<RecommendApp> = ArrayList()
    var currentPage = 0

    val appList: List<RecommendApp>
        get() = recommendApps

    constructor(jsonData: String?) {
        try {
            val rootObject = JSONObject(jsonData)
            init(rootObject)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    constructor(jsonData: JSONObject) {
        init(jsonData)
    }

    private fun init(jsonData: JSONObject) {
        isHasNext = jsonData.optBoolean(HAS_NEXT)
        val appsArray = jsonData.optJSONArray(APP_LIST)
        val length = appsArray?.length() ?: 0
        for (i in 0 until length) {
            val jsonApp = appsArray.optJSONObject(i)
            val app = RecommendApp(jsonApp)
            recommendApps.add(app)
        }
    }

    fun append(appendItem: AppsItemEntity) {
        // currentPage starts at 0 and counts only appended pages. After the 20th append it is 20,
        // so 20 < 20 fails and isHasNext becomes false whatever the new page reports.
        currentPage++
        isHasNext = appendItem.isHasNext && currentPage < MAX_PAGE
        val futureSameApps: MutableList<RecommendApp> = ArrayList()
        // 去重
        for (app0 in appendItem.recommendApps) {
            var isSame = false
            for (app1 in recommendApps) {
                // A repeated package is not added again; the existing entry links to the new
                // object instead. Only recommendApps is searched, so a package listed twice within
                // appendItem itself is added twice.
                if (TextUtils.equals(app1.pkgName, app0.pkgName)) {
                    app1.linkedApp = app0
                    isSame = true
                    break
                }
            }
            if (!isSame) {
                futureSameApps.add(app0)
            }
        }
        recommendApps.addAll(futureSameApps)
    }

    override fun toString(): String {
        return "RecommendData{" +
                "mHasNext=" + isHasNext +
                ", recommendApps=" + recommendApps +
                '}'
    }

    companion object {
        private const val HAS_NEXT = "hasNext"
        private const val APP_LIST = "appList"
        private const val MAX_PAGE = 20 // 最多请求20页
    }
}
