package com.vivo.childrenmode.ui.view

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.vivo.childrenmode.R
import com.vivo.childrenmode.manager.KidsGroupDefaults
import com.vivo.childrenmode.model.MainViewModel
import com.vivo.childrenmode.model.PreferenceModel
import com.vivo.childrenmode.ui.activity.MainActivity

/**
 * The choice of the child's age group: the groups of [category] (all groups when the server has
 * no such category; the built-in ones until the server's come), the current one selected. The
 * group picked becomes the one the content follows, and the content is loaded for it.
 */
class AgeSelectDialog(context: Context, themeResId: Int, private val category: String) : Dialog(context, themeResId) {

    init {
        setContentView(R.layout.dialog_age_select)
        val list = findViewById<LinearLayout>(R.id.mAgeGroupList)
        val current = PreferenceModel.getInstance().getIntValue(PreferenceModel.GROUP_ID, 3)
        for ((id, description) in groups()) {
            val item = LayoutInflater.from(context).inflate(R.layout.item_age_group, list, false) as TextView
            item.text = description
            item.isSelected = id == current
            item.setOnClickListener { select(id, description) }
            list.addView(item)
        }
        updateLayout()
    }

    private fun groups(): Map<Int, String> {
        val ofCategory = KidsGroupDefaults.ModeManager.categoryKidsGroups.firstOrNull { it.category == category }?.kidsGroups
        if (ofCategory != null) return ofCategory.associate { it.id to it.groupDesc }
        val server = KidsGroupDefaults.groups
        if (server.size() == 0) return KidsGroupDefaults.descriptions()
        return (0 until server.size()).associate { server.keyAt(it) to server.valueAt(it).groupDesc }
    }

    /** Spreads the dialog over the bottom of the screen, at the screen's current width. */
    fun updateLayout() {
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.setGravity(Gravity.BOTTOM)
    }

    private fun select(groupId: Int, description: String) {
        val preferences = PreferenceModel.getInstance()
        preferences.setGroupId(groupId)
        preferences.setStringValue(PreferenceModel.GROUP_DESCRIPTION, description)
        // Chosen by the parent: no longer worked out from the child's age.
        preferences.setIntValue(PreferenceModel.AGE_SECTION_TYPE, groupId)
        // Told to the home directly: in child mode the view model does not work the group out again.
        MainActivity.getInstance()?.let { MainViewModel.getMainViewModel(it).mGroupId.value = groupId }
        dismiss()
    }
}
