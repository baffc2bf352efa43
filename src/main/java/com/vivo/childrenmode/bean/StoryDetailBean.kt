/*
 * Holds one story's id and text, with optional subject and voice.
 */
package com.vivo.childrenmode.bean

data class StoryDetailBean(
        var id: Long,
        var content: String,
        var subject: String? = null,
        var voice: String? = null)
