/*
 * Wraps a status code, message and boolean result; only data is readable outside.
 */
package com.vivo.childrenmode.bean

class QuickAppStatusInfo(
    private val code: Int,
    private val msg: String,
    val data: Boolean
) {
    override fun toString(): String {
        return "QuickAppStatusInfo(code=$code, msg='$msg', data=$data)"
    }
}
