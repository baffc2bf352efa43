package com.vivo.childrenmode.manager

import com.evmerel.account.base.BBKAccountManager
import com.vivo.childrenmode.ChildrenModeAppLication
import com.vivo.childrenmode.bean.RoleBean

/**
 * The parent's account as the app sees it: its values come from the sign-in SDK
 * (BBKAccountManager); besides them it keeps the pending login task, the listener told of the
 * account's role result, and whether the unpaid-order notice may still show.
 */
class AccountManager private constructor() {

    /**
     * Told when the role lookup after a login ends: whether the account has a role, and the
     * result code (2: the account's child came back).
     */
    interface LoginListener {
        fun onRoleResult(hasRole: Boolean, resultCode: Int)
    }

    /** 0: no login task; 2: a login ended and the role still has to be created. */
    private var loginState = 0
    private var loginListener: LoginListener? = null
    private var unpaidShown = true

    private val account: BBKAccountManager
        get() = BBKAccountManager.getInstance(ChildrenModeAppLication.getInstance())

    fun setLoginState(state: Int) {
        loginState = state
    }

    fun getLoginState(): Int = loginState

    fun setLoginListener(listener: LoginListener?) {
        loginListener = listener
    }

    /** An account is signed in and the child's role has been created. */
    fun hasRole(): Boolean {
        return isLogin() && UserInfoManager.getInstance().createRoleDone == RoleBean.CREATE_ROLE_DONE
    }

    /** Empty while no account is signed in. */
    fun getOpenId(): String = account.openId ?: ""

    /** Empty while no account is signed in. */
    fun getAccountName(): String = account.userName ?: ""

    /** Empty while no account is signed in. */
    fun getToken(): String = account.token ?: ""

    /** Empty while no account is signed in. */
    fun getAccountId(): String = account.uuid ?: ""

    fun isLogin(): Boolean = account.isLogin

    /**
     * Whether the unpaid-order notice may still show: KnowledgeFragment clears it with
     * setUnpaidShown(false) once it has shown the notice.
     */
    fun setUnpaidShown(shown: Boolean) {
        unpaidShown = shown
    }

    /** An account is signed in and the unpaid-order notice has not been shown for it yet. */
    fun canShowUnpaidNotice(): Boolean = isLogin() && unpaidShown

    companion object {
        private val sInstance: AccountManager by lazy { AccountManager() }

        @JvmStatic
        fun getInstance(): AccountManager = sInstance
    }
}
