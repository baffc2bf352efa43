package com.vivo.childrenmode.bean

/**
 *Description: 故事列表bean
 */
data class StoryItemBean(var id: Long, var title: String, var coverPic: String, var label: String)
