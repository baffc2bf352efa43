/*
 * Holds an optional list of cancellation reason strings, null until set.
 */
package com.vivo.childrenmode.bean

data class CancelReasonList(
    var reasons:List<String>? = null
)
