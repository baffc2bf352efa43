package com.vivo.childrenmode.manager

import android.util.SparseArray
import com.vivo.childrenmode.bean.KidsGroupBean
import com.vivo.childrenmode.model.PreferenceModel

/**
 * The child's mode: the age group the content follows (PreferenceModel's group id: 2 toddler,
 * 3 preschool, 4 to 9 the school grades) and the groups, or modes, the server offers. The one
 * instance stands for a child-mode session; settings opened outside one mark it disabled.
 */
class ModeManager private constructor() {

    /** Whether the session runs in child mode. */
    var isEnabled = true

    companion object {
        private const val DEFAULT_GROUP = 3
        private const val FIRST_SCHOOL_GROUP = 4

        @Volatile
        private var sInstance: ModeManager? = null

        @JvmStatic
        fun hasInstance(): Boolean = sInstance != null

        /** The session's instance, made on first use. */
        @JvmStatic
        @Synchronized
        fun getInstance(): ModeManager {
            var instance = sInstance
            if (instance == null) {
                instance = ModeManager()
                sInstance = instance
            }
            return instance
        }

        /** A school grade is the current group. */
        @JvmStatic
        fun isSchoolAge(): Boolean {
            return PreferenceModel.getInstance().getIntValue(PreferenceModel.GROUP_ID, DEFAULT_GROUP) >= FIRST_SCHOOL_GROUP
        }

        /** Toddler or preschool is the current group. */
        @JvmStatic
        fun isPreschoolMode(): Boolean = !isSchoolAge()

        /** The age groups the server sent, by group id. */
        @JvmStatic
        fun getModes(): SparseArray<KidsGroupBean> = KidsGroupDefaults.groups
    }
}
