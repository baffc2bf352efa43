/*
 * Holds one child profile as a serializable bean and derives display values from it. Assigning
 * headPic decodes it into headBitmap, which every avatar getter returns first. Without it, the
 * getters pick a bundled drawable by sex and by whether displayAge is above six. Age flows from
 * birthday through age, displayAge, isPreSchool and the avatar choices, with 0L in birthday
 * meaning not set. copy takes a page's edited values into this bean, and copyToSave then asks
 * UserInfoManager to save and sync.
 */
package com.vivo.childrenmode.bean

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.TextUtils
import com.vivo.childrenmode.ChildrenModeAppLication
import com.vivo.childrenmode.R
import com.vivo.childrenmode.manager.UserInfoManager
import com.vivo.childrenmode.ui.view.helper.BitmapDecoder
import java.io.Serializable
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class RoleBean : Serializable {

    var id = 0
    var birthday: Long = 0L
    var nickname: String? = null
    /**
     * The setter keeps headBitmap in step: each assignment re-decodes the new bytes through
     * BitmapDecoder.bytesToBitmap.
     */
    var headPic: ByteArray? = null
        set(headPic) {
            field = headPic
            headBitmap = BitmapDecoder.bytesToBitmap(headPic)
        }
    var avatarUrl: String? = null
    var sex = ROLE_GIRL
    var roleDataCreated = 0 // 创建角色数据 0 = not done ，1 = done
    var createRoleDone = CREATE_ROLE_NOT_DONE // 创建角色 0 = not done ，1 = done
    var timeStamp: Long = 0L
    var accountOpenId: String? = null
    var unLoginModified = ROLE_UNLOGIN_UNMODIFIED // 0:未登录未修改角色信息,1:未登录修改角色信息
    /**
     * Decoded avatar; all three display getters return it unchanged whenever it is non-null,
     * skipping the sex and age fallback.
     */
    var headBitmap: Bitmap? = null

    override fun toString(): String {
        return ("RoleBean{" + "_id=" + id + ", birthday=" + birthday + ", nickname='" + nickname
                + '\'' + ", avatarUrl='" + avatarUrl + '\'' + ", sex=" + sex
                + ", roleDataCreated=" + roleDataCreated + ", createRoleDone=" + createRoleDone
                + ", timeStamp=" + timeStamp + ", mHeadBitmap=" + headBitmap + '}')
    }

    /**
     * Copies first and only then calls saveRole and syncRole, in that order.
     */
    fun copyToSave(pageRole: RoleBean) {
        copy(pageRole)
        UserInfoManager.getInstance().saveRole()
        UserInfoManager.getInstance().syncRole()
    }

    /**
     * Copies every field except id and roleDataCreated, which keep this bean's own values;
     * headBitmap is rebuilt from the copied bytes instead of taken from pageRole.
     */
    fun copy(pageRole: RoleBean) {
        this.headPic = pageRole.headPic
        this.headBitmap = BitmapDecoder.bytesToBitmap(this.headPic)
        this.avatarUrl = pageRole.avatarUrl
        this.sex = pageRole.sex
        this.birthday = pageRole.birthday
        this.nickname = pageRole.nickname
        this.timeStamp = pageRole.timeStamp
        this.createRoleDone = pageRole.createRoleDone
        this.accountOpenId = pageRole.accountOpenId
        this.unLoginModified = pageRole.unLoginModified
    }

    /**
     * Uses age, not displayAge, so an unset birthday (age -1000) counts as preschool; the limit is
     * inclusive, so age 6 is still preschool.
     */
    val isPreSchool: Boolean
        get() = age <= PRESCHOOL_LIMIT_AGE

    /**
     * Falls back to the localized default name for sex when nickname is null or empty.
     */
    fun getDisplayName(): String {
        return if (!TextUtils.isEmpty(nickname)) nickname!! else getDefaultNameBySex(sex)
    }

    /**
     * Any sex other than ROLE_GIRL gets the boy drawables, and an unset birthday gives displayAge
     * 0 and so the preschool image. Returns null if the resource is not a BitmapDrawable, such as
     * a vector drawable.
     */
    val displayAvatar: Bitmap?
        get() {
            if (headBitmap != null) {
                return headBitmap
            }
            val index: Int
            val res = ChildrenModeAppLication.getInstance().resources
            if (this.sex == ROLE_GIRL) {
                index = if (displayAge > PRESCHOOL_LIMIT_AGE) R.drawable.avatar_young_woman else R.drawable.ic_girl
            } else {
                index = if (displayAge > PRESCHOOL_LIMIT_AGE) R.drawable.avatar_young_man else R.drawable.ic_boy
            }
            val drawable = res.getDrawable(index, null)
            return if (drawable is BitmapDrawable) {
                drawable.bitmap
            } else null
        }

    /**
     * Same fallback rules as displayAvatar, choosing between the borderless older-child images and
     * the small preschool ones.
     */
    val displayAvatarInSettings: Bitmap?
        get() {
            if (headBitmap != null) {
                return headBitmap
            }

            val index: Int
            val res = ChildrenModeAppLication.getInstance().resources
            val drawable: Drawable
            if (this.sex == ROLE_GIRL) {
                index = if (displayAge > PRESCHOOL_LIMIT_AGE) R.drawable.avatar_young_woman_no_border else R.drawable.ic_girl_pre_school_small
                drawable = res.getDrawable(index, null)
            } else {
                index = if (displayAge > PRESCHOOL_LIMIT_AGE) R.drawable.avatar_young_man_no_border else R.drawable.ic_boy_pre_school_small
                drawable = res.getDrawable(index, null)
            }
            if (drawable is BitmapDrawable) {
                return drawable.bitmap
            }
            return null
        }

    /**
     * Same fallback rules, choosing between the small primary-school and small preschool images.
     */
    val displayAvatarSmall: Bitmap?
        get() {
            if (headBitmap != null) {
                return headBitmap
            }
            val index: Int
            val res = ChildrenModeAppLication.getInstance().resources
            val drawable: Drawable
            if (this.sex == ROLE_GIRL) {
                index = if (displayAge > PRESCHOOL_LIMIT_AGE) R.drawable.ic_girl_primary_school_small else R.drawable.ic_girl_pre_school_small
                drawable = res.getDrawable(index, null)
            } else {
                index = if (displayAge > PRESCHOOL_LIMIT_AGE) R.drawable.ic_boy_primary_school_small else R.drawable.ic_boy_pre_school_small
                drawable = res.getDrawable(index, null)
            }
            if (drawable is BitmapDrawable) {
                return drawable.bitmap
            }
            return null
        }

    /**
     * Null when birthday is unset; otherwise year and month formatted in the device's default time
     * zone.
     */
    val displayBirthday: String?
        get() {
            var dateString: String? = null
            if (this.birthday != 0L) {
                val sdf = SimpleDateFormat("yyyy-MM")
                dateString = sdf.format(Date(this.birthday))
            }
            return dateString
        }

    /**
     * Inverts the local code: ROLE_GIRL (1) maps to 0, while ROLE_BOY (0) and any other value map
     * to 1.
     */
    val remoteGender: Int
        get() = if (sex == ROLE_GIRL) 0 else 1

    /**
     * Like age, but returns 0 instead of DEFAULT_NOT_SET_AGE for an unset birthday.
     */
    val displayAge: Int
        get() {
            var age = 0
            if (birthday != 0L) {
                age = this.age
            }
            return age
        }

    /**
     * Counts full years from year and month only; the day of month is ignored.
     */
    val age: Int
        get() {
            if (this.birthday == 0L) {
                return DEFAULT_NOT_SET_AGE
            }
            val current = Calendar.getInstance()
            val year = current.get(Calendar.YEAR)
            val month = current.get(Calendar.MONTH)
            val date = Date(this.birthday)
            val dateFormat = SimpleDateFormat("yyyy/MM")
            val birthStr = dateFormat.format(date)
            try {
                // Formatting to yyyy/MM and parsing back moves current to the first of the birth
                // month, so only year and month differ from now.
                current.time = dateFormat.parse(birthStr)
            } catch (e: ParseException) {
                e.printStackTrace()
                return 0
            }

            // Months elapsed, then whole years. For a birth six years back in month index 4 with
            // current month index 2: 6*12+2-4 = 70, and 70/12 = 5. A birthday in the future gives
            // a negative count, which is clamped to 0.
            var a = (year - current.get(Calendar.YEAR)) * 12 + month

            a -= current.get(Calendar.MONTH)
            a /= 12
            return if (a < 0) 0 else a
        }

    companion object {

        private const val TAG = "CM.RoleBean"
        const val ROLE_BOY = 0
        const val ROLE_GIRL = 1
        const val ROLE_UNLOGIN_UNMODIFIED = 0
        const val ROLE_UNLOGIN_MODIFIED = 1
        const val CREATE_ROLE_DATA_DONE = 1
        const val CREATE_ROLE_NOT_DONE = 0
        const val CREATE_ROLE_DONE = 1
        const val DEFAULT_DISPLAY_AGE = 0
        /**
         * Sentinel returned by age for an unset birthday; being far below zero, it compares as
         * preschool.
         */
        const val DEFAULT_NOT_SET_AGE = -1000
        private const val PRESCHOOL_LIMIT_AGE = 6
        const val BIRTHDAY_NOT_SET = 0

        /**
         * Any value other than ROLE_GIRL gets the little_prince string.
         */
        fun getDefaultNameBySex(sex: Int): String {
            val id = if (sex == ROLE_GIRL) R.string.little_princess else R.string.little_prince
            return ChildrenModeAppLication.getInstance().resources.getString(id)
        }
    }
}
