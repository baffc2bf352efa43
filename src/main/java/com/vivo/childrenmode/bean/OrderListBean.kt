/*
 * Holds one page of an order list response: paging counters, a message, a has-more flag, a
 * timestamp string and that page's orders, which may be null.
 */
package com.vivo.childrenmode.bean

data class OrderListBean(
    var totalCount: Int = 0,
    var pageNo: Int = 0,
    var pageSize: Int = 0,
    var message: String? = null,
    var hasMore: Boolean = false,
    var timestampStr: String? = null,
    var lists: List<OrderInfoBean>? = null
) {

    /**
     * Each order in lists prints through OrderInfoBean's own toString.
     */
    override fun toString(): String {
        return "OrderListBean(totalCount=" + this.totalCount + ", pageNo=" + this.pageNo +
                ", pageSize=" + this.pageSize + ", message=" + this.message +
                ", hasMore=" + this.hasMore + ", timestampStr=" + this.timestampStr +
                ", lists=" + this.lists + ")"
    }
}
