/*
 * Holds a flat list of kids groups plus groups sorted under category names, and save() copies them
 * into the shared KidsGroupDefaults collections, clearing both first. It checks the stored
 * "group_id" preference against the incoming group ids. On a match it stores that group's
 * description. Otherwise it resets to group 3. When MainActivity.mInstance is set, the main view
 * model's refreshGroupId() may then be called.
 */
package com.vivo.childrenmode.bean

import com.vivo.childrenmode.manager.KidsGroupDefaults
import com.vivo.childrenmode.model.MainViewModel
import com.vivo.childrenmode.model.PreferenceModel
import com.vivo.childrenmode.ui.activity.MainActivity

data class KidsGroupsBean(
    var kidsGroups: List<KidsGroupBean>? = null,
    var categoryKidsGroups: List<CategoryKidsGroupBean>? = null
) {

    data class CategoryKidsGroupBean(
        var category: String? = null,
        var kidsGroups: List<KidsGroupBean>? = null
    ) {
        override fun toString(): String {
            return "CategoryKidsGroupBean{" +
                    "category='" + category + '\''.toString() +
                    ", kidsGroups=" + kidsGroups +
                    '}'.toString()
        }
    }

    override fun toString(): String {
        return "NewKidsGroupsBean{" +
                "kidsGroups=" + kidsGroups +
                ", categoryKidsGroups=" + categoryKidsGroups +
                '}'.toString()
    }

    /**
     * kidsGroups must be non-null here, because the !! throws on a null list; categoryKidsGroups
     * may be null and is then skipped.
     */
    fun save() {
        // Both shared collections are emptied first so they hold only this bean's data and never
        // merge with an earlier save.
        KidsGroupDefaults.groups.clear()
        KidsGroupDefaults.ModeManager.categoryKidsGroups.clear()
        // Yields -1 when no group was stored, so have stays false unless some group's id is -1.
        val groupId = PreferenceModel.getInstance().getIntValue("group_id", -1)
        var have = false
        for (bean in kidsGroups!!) {
            // Entries are keyed by id, so with a duplicate id the later bean replaces the earlier
            // one.
            KidsGroupDefaults.groups.put(bean.id, bean)
            if (groupId == bean.id) {
                have = true
                PreferenceModel.getInstance().setStringValue("group_description", bean.groupDesc)
            }
        }
        if (categoryKidsGroups != null) {
            KidsGroupDefaults.ModeManager.categoryKidsGroups.addAll(categoryKidsGroups!!)
        }
        // Fall back to the default group when the stored group id is no longer among the groups
        if (!have) {
            // The id 3 and the description at index 3 are written together so the stored id and
            // description stay in step.
            PreferenceModel.getInstance().setGroupId(3)
            PreferenceModel.getInstance().setStringValue("group_description", KidsGroupDefaults.descriptions()[3])
            if (MainActivity.mInstance != null) {
                MainViewModel.getMainViewModel(MainActivity.mInstance!!).refreshGroupId()
            }
        } else if (MainActivity.mInstance != null) {
            // With the stored group still valid, a refresh is requested only when no categories
            // series value is held yet.
            if (MainViewModel.getMainViewModel(MainActivity.mInstance!!).mCategoriesSeriesBean.value == null) {
                MainViewModel.getMainViewModel(MainActivity.mInstance!!).refreshGroupId()
            }
        }
    }
}
