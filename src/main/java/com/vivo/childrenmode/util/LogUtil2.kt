package com.vivo.childrenmode.util

import android.util.Log

/**
 * The app's log. Every line goes to logcat under "ChildrenMode." + tag; the long names (debug,
 * info, warning, error, log) are the same levels as the short ones.
 */
object LogUtil2 {
    private const val PREFIX = "ChildrenMode."

    @JvmStatic
    fun d(tag: String, msg: String?) {
        Log.d(PREFIX + tag, msg.toString())
    }

    @JvmStatic
    fun i(tag: String, msg: String?) {
        Log.i(PREFIX + tag, msg.toString())
    }

    @JvmStatic
    @JvmOverloads
    fun w(tag: String, msg: String?, t: Throwable? = null) {
        Log.w(PREFIX + tag, msg.toString(), t)
    }

    @JvmStatic
    @JvmOverloads
    fun e(tag: String, msg: String?, t: Throwable? = null) {
        Log.e(PREFIX + tag, msg.toString(), t)
    }

    @JvmStatic
    fun debug(tag: String, msg: String?) = d(tag, msg)

    @JvmStatic
    fun info(tag: String, msg: String?) = i(tag, msg)

    @JvmStatic
    @JvmOverloads
    fun warning(tag: String, msg: String?, t: Throwable? = null) = w(tag, msg, t)

    @JvmStatic
    @JvmOverloads
    fun error(tag: String, msg: String?, t: Throwable? = null) = e(tag, msg, t)

    @JvmStatic
    fun log(tag: String, msg: String?) = i(tag, msg)

    @JvmStatic
    fun getStackTraceString(t: Throwable?): String = Log.getStackTraceString(t)
}
