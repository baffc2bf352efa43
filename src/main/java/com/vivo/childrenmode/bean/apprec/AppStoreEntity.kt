/*
 * Parses a recommendation JSON string once, in the constructor, into a home picture string and a
 * list of categories. A JSONException stops parsing and keeps only the categories collected before
 * it.
 */
package com.vivo.childrenmode.bean.apprec

import org.json.JSONException
import org.json.JSONObject

/**
 * 应用商店推荐列表
 */
class AppStoreEntity(jsonData: String?) {

    private val allCategories: MutableList<CategoryItemEntity> = ArrayList()

    var homePic: String? = null

    val categoryItems: List<CategoryItemEntity>
        get() = allCategories

    init {
        try {
            val rootObject = JSONObject(jsonData)
            homePic = rootObject.optString("homePic")
            val groupArray = rootObject.optJSONArray("groups")
            val length = groupArray?.length() ?: 0
            for (i in 0 until length) {
                val groupObject = groupArray.optJSONObject(i)
                val cateEntity = CategoryItemEntity(groupObject)
                // A group with no "apps" object gets a null appsItemEntity and is left out, so
                // every kept category has apps.
                if (cateEntity.appsItemEntity != null) {
                    allCategories.add(cateEntity)
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
