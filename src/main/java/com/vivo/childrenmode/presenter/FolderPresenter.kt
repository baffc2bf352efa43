package com.vivo.childrenmode.presenter

import com.vivo.childrenmode.bean.ItemInfoBean

/**
 * A folder's logic: its apps are kept in rank order.
 */
class FolderPresenter {

    companion object {
        @JvmStatic
        fun getComparator(): Comparator<ItemInfoBean> = compareBy { it.rank }
    }
}
