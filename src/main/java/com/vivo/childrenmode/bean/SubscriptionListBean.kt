/*
 * Holds one page of subscription entries with a total count and a hasMore flag. toString includes
 * each entry's own toString through lists.
 */
package com.vivo.childrenmode.bean

/**
 *Description: 视频剧集列表bean
 */
data class SubscriptionListBean(
    var totalCount: Int = 0,
    var hasMore: Boolean = false,
    var lists: List<SubscriptionInfoBean>? = null,
    var timestampStr: String? = null
) {
    override fun toString(): String {
        return "SubscriptionListEntity{totalCount=$totalCount, hasMore=$hasMore, lists=$lists" +
                " timestampStr=$timestampStr}"
    }
}
