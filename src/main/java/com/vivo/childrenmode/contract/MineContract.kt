package com.vivo.childrenmode.contract

import android.app.Activity
import android.graphics.Bitmap
import androidx.fragment.app.FragmentActivity

/** The mine tab: the child's profile card, the account entry, favourites and orders. */
interface MineContract {
    interface View {
        val hostActivity: Activity

        fun setRoleVisible(isShow: Boolean)

        fun setAvatar(avatar: Bitmap)

        fun setRoleName(roleName: String)

        fun setRoleGender(roleGender: String)

        fun setRoleAge(age: Int)

        fun setAccountIcon(isLogined: Boolean)

        /** The count of unpaid orders; 0 hides it. */
        fun setPurchasedCount(count: Int)

        fun refreshData()
    }

    interface Presenter {
        /** [owner] keeps the unpaid-order count the tab shows. */
        fun attach(activity: Activity, owner: FragmentActivity)

        fun onResume()

        fun onDestroy()

        fun openCollection()

        fun openPurchased()

        fun refreshData()
    }
}
