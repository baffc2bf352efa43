package com.vivo.childrenmode.bean

/**
 * Description:天天故事列表
 */
class StoriesBean(
        var bookVOList: List<StoryItemBean>,
        var totalCount:Int,
        var hasMore:Boolean,
        var pageNo: Int,
        var pageSize: Int
)
