/*
 * Reads one category group from JSON and fills missing fields with opt defaults of 0 or an empty
 * string. It wraps the group's "apps" object in an AppsItemEntity only when that object is
 * present. The other mutable fields hold paging and UI state that callers set, and append passes a
 * later page on to the wrapped entity.
 */
package com.vivo.childrenmode.bean.apprec

import com.vivo.childrenmode.bean.RecommendApp
import org.json.JSONObject

class CategoryItemEntity(cateItemJson: JSONObject) {
    val categoryId: Int
    val categoryTitle: String
    val categoryDesc: String
    val categoryPic: String
    val sort: Int
    var appsItemEntity: AppsItemEntity? = null
    var isMainPageReported: Boolean = false
    var requestStart = 0
    // 需外部设置
    var sortedLists: MutableList<RecommendApp>? = null
    var isLoadingNextPage = false
    var isMorePageNotRequest = true
    var isNeedSetData = true // 自身数据是否需要通知UI刷新

    init {
        categoryId = cateItemJson.optInt("categoryId")
        categoryTitle = cateItemJson.optString("categoryTitle")
        categoryDesc = cateItemJson.optString("categoryDesc")
        categoryPic = cateItemJson.optString("categoryPic")
        sort = cateItemJson.optInt("sort")
        val subApps = cateItemJson.optJSONObject("apps")
        if (subApps != null) {
            appsItemEntity = AppsItemEntity(subApps)
        }
    }

    /**
     * Both appsItemEntity and appendData must be non-null, or the !! operators throw. It returns
     * this so calls can be chained.
     */
    fun append(appendData: AppsItemEntity?): CategoryItemEntity {
        appsItemEntity!!.append(appendData!!)
        return this
    }

    override fun toString(): String {
        return "CategoryItemEntity{" +
                "categoryTitle='" +
                categoryTitle +
                '\''.toString() +
                ", appsItemEntity=" +
                appsItemEntity +
                '}'.toString()
    }
}
