package com.vivo.childrenmode.manager

import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import com.vivo.childrenmode.ChildrenModeAppLication
import com.vivo.childrenmode.bean.Role
import com.vivo.childrenmode.bean.RoleBean
import com.vivo.childrenmode.net.ContentNetClient
import com.vivo.childrenmode.net.callback.ResponseCallback
import com.vivo.childrenmode.util.LogUtil2
import java.text.SimpleDateFormat
import java.util.Date

/**
 * The child's profile (role): one row of the provider's roles table, read on first use into a
 * RoleBean that is kept and edited in place, and written back by saveRole. flag1 holds
 * roleDataCreated, flag2 createRoleDone.
 */
class UserInfoManager private constructor() {
    private var role: RoleBean? = null

    /** The role's createRoleDone: 1 once the child's role has been created. */
    val createRoleDone: Int
        get() = loadRole().createRoleDone

    /** The role is read from the roles table again on its next use (the table was replaced). */
    @Synchronized
    fun reload() {
        role = null
    }

    /** The first row of the roles table, or a new unsaved role when the table has none. */
    @Synchronized
    private fun loadRole(): RoleBean {
        var bean = role
        if (bean == null) {
            bean = RoleBean()
            ChildrenModeAppLication.getInstance().contentResolver.query(ROLES_URI, COLUMNS,
                null, null, "_id ASC")?.use { cursor ->
                if (cursor.moveToFirst()) {
                    readRole(cursor, bean)
                }
            }
            role = bean
        }
        return bean
    }

    /**
     * Writes the role to its row, or adds the row (and takes its new _id) when the role has none
     * yet. A saved role counts as created data.
     */
    @Synchronized
    fun saveRole() {
        val bean = loadRole()
        LogUtil2.d(TAG, "saveRole $bean")
        bean.roleDataCreated = RoleBean.CREATE_ROLE_DATA_DONE
        val values = toValues(bean)
        val resolver = ChildrenModeAppLication.getInstance().contentResolver
        if (bean.id != 0 && resolver.update(ROLES_URI, values, "_id=?", arrayOf(bean.id.toString())) > 0) {
            return
        }
        val uri = resolver.insert(ROLES_URI, values)
        if (uri != null) {
            bean.id = ContentUris.parseId(uri).toInt()
        }
    }

    /**
     * Sends the role to the signed-in account's server as a bean.Role (nickname, remoteGender,
     * birthday as yyyy-MM-dd, avatar url, timestamp as its date version) and keeps the account's
     * openId in it. With no account signed in nothing is sent: the role is marked unLoginModified.
     */
    @Synchronized
    fun syncRole() {
        val bean = loadRole()
        val account = AccountManager.getInstance()
        if (!account.isLogin()) {
            bean.unLoginModified = RoleBean.ROLE_UNLOGIN_MODIFIED
            saveRole()
            return
        }
        bean.accountOpenId = account.getOpenId()
        bean.unLoginModified = RoleBean.ROLE_UNLOGIN_UNMODIFIED
        saveRole()
        val role = Role()
        role.roleName = bean.nickname
        role.gender = bean.remoteGender
        role.birthDate = if (bean.birthday == 0L) null else SimpleDateFormat("yyyy-MM-dd").format(Date(bean.birthday))
        role.roleImg = bean.avatarUrl
        role.dateVersion = bean.timeStamp
        ContentNetClient.post("account/role", mapOf("roleName" to role.roleName, "gender" to role.gender,
                "birthDate" to role.birthDate, "roleImg" to role.roleImg, "dateVersion" to role.dateVersion),
                Boolean::class.javaObjectType, object : ResponseCallback {
            override fun onResponse(responseBean: Any) {
                LogUtil2.d(TAG, "syncRole: sent $role")
            }

            override fun onError(errorCode: Int, message: String?) {
                LogUtil2.w(TAG, "syncRole failed: $errorCode $message")
            }
        })
    }

    private fun readRole(cursor: Cursor, bean: RoleBean) {
        bean.id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"))
        bean.birthday = cursor.getLong(cursor.getColumnIndexOrThrow("birthday"))
        bean.nickname = cursor.getString(cursor.getColumnIndexOrThrow("nickname"))
        bean.headPic = cursor.getBlob(cursor.getColumnIndexOrThrow("head_pic"))
        bean.sex = cursor.getInt(cursor.getColumnIndexOrThrow("sex"))
        bean.roleDataCreated = cursor.getInt(cursor.getColumnIndexOrThrow("flag1"))
        bean.createRoleDone = cursor.getInt(cursor.getColumnIndexOrThrow("flag2"))
        bean.timeStamp = cursor.getLong(cursor.getColumnIndexOrThrow("timestamp"))
        bean.avatarUrl = cursor.getString(cursor.getColumnIndexOrThrow("avatar_url"))
        bean.accountOpenId = cursor.getString(cursor.getColumnIndexOrThrow("account_openid"))
        bean.unLoginModified = cursor.getInt(cursor.getColumnIndexOrThrow("unlogin_modified"))
    }

    private fun toValues(bean: RoleBean): ContentValues {
        val values = ContentValues()
        values.put("birthday", bean.birthday)
        values.put("nickname", bean.nickname)
        values.put("head_pic", bean.headPic)
        values.put("sex", bean.sex)
        values.put("flag1", bean.roleDataCreated)
        values.put("flag2", bean.createRoleDone)
        values.put("timestamp", bean.timeStamp)
        values.put("avatar_url", bean.avatarUrl)
        values.put("account_openid", bean.accountOpenId)
        values.put("unlogin_modified", bean.unLoginModified)
        return values
    }

    companion object {
        private const val TAG = "UserInfoManager"
        private val ROLES_URI: Uri = Uri.parse("content://${ProviderContract.AUTHORITY}/roles")
        private val COLUMNS = arrayOf("_id", "birthday", "nickname", "head_pic", "sex", "flag1", "flag2",
            "timestamp", "avatar_url", "account_openid", "unlogin_modified")

        private val sInstance: UserInfoManager by lazy { UserInfoManager() }

        @JvmStatic
        fun getInstance(): UserInfoManager = sInstance

        /** The child's role, read from the roles table on first use. */
        @JvmStatic
        fun getUserInfo(): RoleBean = getInstance().loadRole()
    }
}
