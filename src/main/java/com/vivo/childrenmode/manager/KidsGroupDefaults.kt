package com.vivo.childrenmode.manager

import android.util.SparseArray
import com.vivo.childrenmode.ChildrenModeAppLication
import com.vivo.childrenmode.R
import com.vivo.childrenmode.bean.KidsGroupBean
import com.vivo.childrenmode.bean.KidsGroupsBean

/**
 * The age groups the content is sorted by. The server's groups are kept in [groups] once
 * KidsGroupsBean saves them; until then the built-in groups below stand for them: toddlers (2),
 * preschool (3, the default) and the six school grades (4 to 9, a child's age less three).
 */
object KidsGroupDefaults {
    private val GROUP_IDS = intArrayOf(2, 3, 4, 5, 6, 7, 8, 9)

    /** The groups the server last sent, by group id. */
    @JvmField
    val groups = SparseArray<KidsGroupBean>()

    /** Built-in group descriptions by group id, in group order. */
    @JvmStatic
    fun descriptions(): Map<Int, String> {
        val names = ageGroupNames()
        val map = LinkedHashMap<Int, String>()
        for (i in GROUP_IDS.indices) {
            map[GROUP_IDS[i]] = names[i]
        }
        return map
    }

    /** Names of the age groups: toddler, preschool, then grade one to six. */
    @JvmStatic
    fun ageGroupNames(): Array<String> {
        return ChildrenModeAppLication.getInstance().resources.getStringArray(R.array.kids_age_groups)
    }

    /** A school child's group id is its age plus this offset. */
    @JvmStatic
    fun ageOffset(): Int = -3

    /** The server's groups by category (before school, school), as KidsGroupsBean saves them. */
    object ModeManager {
        @JvmField
        val categoryKidsGroups = ArrayList<KidsGroupsBean.CategoryKidsGroupBean>()
    }
}
