/*
 * Wraps a response code, an optional message and an untyped data payload.
 */
package com.vivo.childrenmode.bean

data class HttpBaseResponseBean(val code: Int, val msg: String? = null, val data: Any? = null) {
    override fun toString(): String {
        // The label reads HttpBaseResponseEntity, not the class name.
        return "HttpBaseResponseEntity{code=$code, msg='$msg', data=$data}"
    }
}
