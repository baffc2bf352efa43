package com.vivo.childrenmode.ui.view.helper

import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.view.inputmethod.InputMethodManager
import com.vivo.childrenmode.ChildrenModeAppLication

/**
 * The system services views and beans ask for, from the application's context.
 */
object InputMethodUtils {

    @JvmStatic
    fun getPackageManager(): PackageManager? = ChildrenModeAppLication.getInstance().packageManager

    @JvmStatic
    fun getInputMethodManager(): InputMethodManager? =
        ChildrenModeAppLication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
}

/** The activity manager, from the application's context. */
fun getActivityManager(): ActivityManager? =
    ChildrenModeAppLication.getInstance().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
