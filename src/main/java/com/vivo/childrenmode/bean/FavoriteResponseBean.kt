package com.vivo.childrenmode.bean

//收藏分页实体
data class FavoriteResponseBean(
    var totalCount:Int,
    var pageNo:Int,
    var pageSize:Int,
    var hasMore: Boolean,
    var favorites: List<FavoriteBean>
)
