/*
 * Keeps an account name and image, fetched through OrderItemDecoration.request and cached in a
 * private SharedPreferences file. requestAccountInfo copies a successful AccountInfoBean response
 * into this object, saves it with the current open id, then reports true; an error reports false.
 * The cache getters read that file back, and each one falls back to a different default when
 * nothing is stored. getInstance exposes one shared object.
 */
package com.vivo.childrenmode.bean.report

import android.content.Context
import com.vivo.childrenmode.ChildrenModeAppLication
import com.vivo.childrenmode.manager.AccountManager
import com.vivo.childrenmode.net.OrderItemDecoration
import com.vivo.childrenmode.net.callback.ResponseCallback

/**
 * 账号信息 bean
 */
data class AccountInfoBean(var image: String? = null, var nickName: String? = null) {

    private interface AccountProperties {
        companion object {
            const val KEY_ACCOUNT_NAME = "key_account_name"
            const val KEY_ACCOUNT_IMAGE = "key_account_image"
            const val KEY_ACCOUNT_OPENID = "key_account_openid"
        }
    }

    interface RequestDataListener {
        fun onRequestResult(result: Boolean)
    }

    fun requestAccountInfo(listener: RequestDataListener? = null) {
        OrderItemDecoration.request(object : ResponseCallback {
            // A response of any other type leaves the fields unchanged and never calls the
            // listener.
            override fun onResponse(data: Any) {
                if (data is AccountInfoBean) {
                    image = data.image
                    nickName = data.nickName
                    save()
                    listener?.onRequestResult(true)
                }
            }

            override fun onError(code: Int, message: String?) {
                listener?.onRequestResult(false)
            }
        })
    }

    private fun save() {
        val sp = ChildrenModeAppLication.getInstance()
                .getSharedPreferences(ACCOUNT_INFO_PREFERENCE, Context.MODE_PRIVATE)
        val editor = sp.edit()
        editor.putString(AccountProperties.KEY_ACCOUNT_NAME, nickName)
        editor.putString(AccountProperties.KEY_ACCOUNT_IMAGE, image)
        editor.putString(AccountProperties.KEY_ACCOUNT_OPENID, AccountManager.getInstance().getOpenId())
        // commit writes synchronously, so the data is stored before the listener hears true.
        editor.commit()
    }

    val cacheName: String?
        get() {
            val sp = ChildrenModeAppLication.getInstance()
                    .getSharedPreferences(ACCOUNT_INFO_PREFERENCE, Context.MODE_PRIVATE)
            // Before the first save, this returns the name that AccountManager reports at the
            // moment of the call.
            return sp.getString(
                    AccountProperties.KEY_ACCOUNT_NAME,
                    AccountManager.getInstance().getAccountName()
            )
        }

    val cacheImage: String?
        get() {
            val sp = ChildrenModeAppLication.getInstance()
                    .getSharedPreferences(ACCOUNT_INFO_PREFERENCE, Context.MODE_PRIVATE)
            // When no image has been saved, this returns the image held in memory by this object.
            return sp.getString(
                    AccountProperties.KEY_ACCOUNT_IMAGE,
                    image
            )
        }

    val cacheOpenId: String?
        get() {
            val sp = ChildrenModeAppLication.getInstance()
                    .getSharedPreferences(ACCOUNT_INFO_PREFERENCE, Context.MODE_PRIVATE)
            return sp.getString(
                    AccountProperties.KEY_ACCOUNT_OPENID,
                    ""
            )
        }

    override fun toString(): String {
        return "AccountInfoBean{" +
                "image='" + image + '\''.toString() +
                ", nickName='" + nickName + '\''.toString() +
                '}'.toString()
    }

    companion object {
        /**
         * getInstance always returns this one object. The data class constructor is still public,
         * so other instances can exist and do not share its fields.
         */
        private val instance: AccountInfoBean = AccountInfoBean()

        @JvmStatic
        fun getInstance(): AccountInfoBean = instance

        private const val ACCOUNT_INFO_PREFERENCE = "cm_account_info_preference"
    }
}
