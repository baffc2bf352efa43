package com.vivo.childrenmode.manager

import android.os.Process
import android.os.UserManager
import com.vivo.childrenmode.ChildrenModeAppLication

/**
 * The id of the second user, the one that holds cloned apps (app rows marked with that user id).
 */
object UserIdHolder {

    /** The first profile that is not this process's user, or -1 when the device has none. */
    @JvmStatic
    fun getSecondUserId(): Int {
        val userManager = ChildrenModeAppLication.getInstance().getSystemService(UserManager::class.java)
        val me = Process.myUserHandle()
        return userManager?.userProfiles?.firstOrNull { it != me }?.identifier ?: -1
    }
}
