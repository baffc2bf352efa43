/*
 * Holds one page of episodes together with its paging, upgrade, purchase and expiry fields.
 */
package com.vivo.childrenmode.bean


data class EpisodeListBean(
    var totalCount:Int = 0,
    var hasMore:Boolean = false,
    var scenarios:List<EpisodeBean>? = null,//集
    var pageNo:Int = 0,
    var needUpgrade:Boolean = false,
    var userPurchased:Boolean = false,
    var expireTime:String? = null,
) {
    /**
     * The text shows only totalCount, hasMore and scenarios, under the label ScenariosListBean.
     */
    override fun toString(): String {
        return "ScenariosListBean{" +
                "totalCount=" + totalCount +
                ", hasMore=" + hasMore +
                ", scenarios=" + scenarios +
                '}'
    }
}
