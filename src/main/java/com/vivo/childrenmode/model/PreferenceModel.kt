/*
 * Stores the children-mode app's settings and flags in one private SharedPreferences file, opened
 * once when the single shared instance is built. Most methods are matched get/set pairs over a
 * fixed key, and each getter supplies its own default for a missing key. Generic typed accessors
 * take any key, including the public key constants in the companion object. Most writers use
 * apply(), which updates the in-memory map at once and persists later; the two error-entry writers
 * use commit() instead. setGroupId also copies the group id into a content provider row through
 * ThreadUtils.execute.
 */
package com.vivo.childrenmode.model

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.SharedPreferences

import com.vivo.childrenmode.ChildrenModeAppLication
import com.vivo.childrenmode.common.util.DeviceUtils
import com.vivo.childrenmode.manager.ProviderContract
import com.vivo.childrenmode.util.ThreadUtils

/**
 * The constructor is private, so the only instance is sInstance from the companion object, reached
 * through getInstance(); every caller shares the same preference map.
 */
class PreferenceModel private constructor() {
    /**
     * Assigned once in init and never reassigned; all reads and writes below go through this
     * handle to the "children_mode_pref" file.
     */
    private val mSharedPreference: SharedPreferences

    fun getOnLineClassRoomFirstIn(): Boolean {
        return mSharedPreference.getBoolean(KEY_ONLINE_CLASSROOM_FIRST_IN, false)
    }

    fun setOnLineClassRoomFirstIn(isFirst: Boolean) {
        mSharedPreference.edit().putBoolean(KEY_ONLINE_CLASSROOM_FIRST_IN, isFirst).apply()
    }

    /**
     * The generic accessors read or write whatever key is passed, so callers can store values
     * under the public companion constants that have no named getter here. A read with the wrong
     * type for a stored key is left to SharedPreferences to handle.
     */
    fun getBooleanValue(key: String, def: Boolean): Boolean {
        return mSharedPreference.getBoolean(key, def)
    }

    fun setBooleanValue(key: String, v: Boolean) {
        mSharedPreference.edit().putBoolean(key, v).apply()
    }

    fun getIntValue(s: String?, def: Int): Int {
        return mSharedPreference.getInt(s, def)
    }

    fun setIntValue(s: String?, v: Int) {
        mSharedPreference.edit().putInt(s, v).apply()
    }

    fun getLongValue(s: String?, def: Long): Long {
        return mSharedPreference.getLong(s, def)
    }

    fun setLongValue(s: String?, v: Long) {
        mSharedPreference.edit().putLong(s, v).apply()
    }

    fun getStringValue(key: String, def: String?): String? {
        return mSharedPreference.getString(key, def)
    }

    fun setStringValue(s: String?, v: String?) {
        mSharedPreference.edit().putString(s, v).apply()
    }

    /**
     * Writes under the caller's key, not a fixed one; getImei only sees the value if the key
     * passed here is VAID_KEY.
     */
    fun setStoreIMEI(s: String?, v: String?) {
        mSharedPreference.edit().putString(s, v).apply()
    }

    /**
     * Falls back to DEFAULT_IMEI when nothing is stored under VAID_KEY. It never returns null
     * unless null was explicitly stored.
     */
    fun getImei(): String? {
        return mSharedPreference.getString(VAID_KEY, DEFAULT_IMEI)
    }

    fun getGuidanceFinished(): Boolean {
        return mSharedPreference.getBoolean(KEY_GUIDANCE_FINISHED, false)
    }

    fun setGuidanceFinished(isFinished: Boolean) {
        mSharedPreference.edit().putBoolean(KEY_GUIDANCE_FINISHED, isFinished).apply()
    }

    fun getSettingsGuidanceFinished(): Boolean {
        return mSharedPreference.getBoolean(KEY_SETTINGS_GUIDANCE_FINISHED, false)
    }

    fun setSettingsGuidanceFinished(isFinished: Boolean) {
        mSharedPreference.edit().putBoolean(KEY_SETTINGS_GUIDANCE_FINISHED, isFinished).apply()
    }

    fun getKnowledgeGuideFinished(): Boolean {
        return mSharedPreference.getBoolean(KEY_KNOWLEDGE_GUIDE_FINISHED, false)
    }

    fun setKnowledgeGuideFinished(isFinished: Boolean) {
        mSharedPreference.edit().putBoolean(KEY_KNOWLEDGE_GUIDE_FINISHED, isFinished).apply()
    }

    fun getSettingsAppGuidanceFinished(): Boolean {
        return mSharedPreference.getBoolean(KEY_SETTINGS_APP_GUIDANCE_FINISHED, false)
    }

    fun setSettingsGuidanceAppFinished(isFinished: Boolean) {
        mSharedPreference.edit().putBoolean(KEY_SETTINGS_APP_GUIDANCE_FINISHED, isFinished).apply()
    }

    fun getSettingsVisionCareFinished(): Boolean {
        return mSharedPreference.getBoolean(KEY_SETTINGS_VISION_CARE_FINISHED, false)
    }

    fun setSettingsVisionCareFinished(isFinished: Boolean) {
        mSharedPreference.edit().putBoolean(KEY_SETTINGS_VISION_CARE_FINISHED, isFinished).apply()
    }

    fun getVerifiedPws(): Boolean {
        return mSharedPreference.getBoolean(KEY_HAS_VERIFIED_PWD, false)
    }

    fun setVerifiedPws(verified: Boolean) {
        mSharedPreference.edit().putBoolean(KEY_HAS_VERIFIED_PWD, verified).apply()
    }

    /**
     * The finger and face attempt counters are plain stored integers that start at 0. Any counting
     * or resetting is done by the callers through the matching setters.
     */
    fun getFingerUnlockAttempts(): Int {
        return mSharedPreference.getInt(ATTEMPTS_FINGER_COUNTS, 0)
    }

    fun setFingerUnlockAttempts(counts: Int) {
        mSharedPreference.edit().putInt(ATTEMPTS_FINGER_COUNTS, counts).apply()
    }

    fun getFaceUnlockAttempts(): Int {
        return mSharedPreference.getInt(ATTEMPTS_FACE_COUNTS, 0)
    }

    fun setFaceUnlockAttempts(counts: Int) {
        mSharedPreference.edit().putInt(ATTEMPTS_FACE_COUNTS, counts).apply()
    }

    fun getSpentTime(): Long {
        return mSharedPreference.getLong(KEY_SPENT_TIME, 0)
    }

    fun putSpentTime(v: Long) {
        mSharedPreference.edit().putLong(KEY_SPENT_TIME, v).apply()
    }

    fun getElapsedTime(): Long {
        return mSharedPreference.getLong(KEY_ELAPSED_TIME, 0)
    }

    fun putElapsedTime(time: Long) {
        mSharedPreference.edit().putLong(KEY_ELAPSED_TIME, time).apply()
    }

    fun getLastPreferedHome(): String? {
        return mSharedPreference.getString(KEY_LAST_PREFERED_HOME, null)
    }

    fun setLastPreferedHome(home: String?) {
        mSharedPreference.edit().putString(KEY_LAST_PREFERED_HOME, home).apply()
    }

    fun getWallpaper(): Int {
        return mSharedPreference.getInt(CHOOSE_WALLPAPER, 0)
    }

    /**
     * Values of 5 or more update only USE_WALLPAPER_24. Lower values also update CHOOSE_WALLPAPER.
     * For example, setWallpaper(7) leaves getWallpaper() unchanged, while setWallpaper(2) makes
     * both getters return 2.
     */
    fun setWallpaper(wallpaper: Int) {
        if (wallpaper >= 5) {
            mSharedPreference.edit().putInt(USE_WALLPAPER_24, wallpaper).apply()
        } else {
            // The two writes go through separate editors, so each apply() persists on its own
            // rather than as one batch.
            mSharedPreference.edit().putInt(USE_WALLPAPER_24, wallpaper).apply()
            mSharedPreference.edit().putInt(CHOOSE_WALLPAPER, wallpaper).apply()
        }
    }

    /**
     * When USE_WALLPAPER_24 was never written, the stored CHOOSE_WALLPAPER value is the default.
     * For example, with CHOOSE_WALLPAPER = 3 and no USE_WALLPAPER_24 entry, this returns 3; with
     * neither key stored, it returns 0.
     */
    fun getWallpaper24(): Int {
        return mSharedPreference.getInt(USE_WALLPAPER_24, getWallpaper())
    }

    /**
     * Unlike setWallpaper, this writes USE_WALLPAPER_24 alone for any value, so getWallpaper() is
     * never affected.
     */
    fun setWallpaper24(wallpaper: Int) {
        mSharedPreference.edit().putInt(USE_WALLPAPER_24, wallpaper).apply()
    }

    fun getConnectTips(): Boolean {
        return mSharedPreference.getBoolean(CONNECT_TIPS, false)
    }

    fun setConnectTips(tips: Boolean) {
        mSharedPreference.edit().putBoolean(CONNECT_TIPS, tips).apply()
    }

    fun getLicenseAccept(): Boolean {
        return mSharedPreference.getBoolean(LICENSE_ACCEPT, false)
    }

    fun setLicenseAccept(isFirst: Boolean) {
        mSharedPreference.edit().putBoolean(LICENSE_ACCEPT, isFirst).apply()
    }

    fun getRequestStoragePermissionFirst(): Boolean {
        return mSharedPreference.getBoolean(REQUEST_STORAGE_PERMISSION_FIRST, false)
    }

    fun setRequestStoragePermissionFirst(isFirst: Boolean) {
        mSharedPreference.edit().putBoolean(REQUEST_STORAGE_PERMISSION_FIRST, isFirst).apply()
    }

    fun getCreateRoleGuideShow(): Boolean {
        return mSharedPreference.getBoolean(CREATE_ROLE_GUIDE_SHOW, false)
    }

    fun setCreateRoleGuideShow(finished: Boolean) {
        mSharedPreference.edit().putBoolean(CREATE_ROLE_GUIDE_SHOW, finished).apply()
    }

    /**
     * Returns true whenever DeviceUtils.hasDeletedApp() is true, and the stored flag is not read
     * in that case. So calling setNotifiedAppDeleted(false) cannot make this return false while
     * that check holds.
     */
    fun getNotifiedAppDeleted(): Boolean {
        return DeviceUtils.hasDeletedApp() || mSharedPreference.getBoolean(
            NOTIFIED_APP_DELETED,
            false
        )
    }

    fun setNotifiedAppDeleted(deleted: Boolean) {
        mSharedPreference.edit().putBoolean(NOTIFIED_APP_DELETED, deleted).apply()
    }

    /**
     * Defaults to true, so on a fresh install the stored mode reads as automatic brightness until
     * something is written.
     */
    fun getBrightnessMode(): Boolean {
        return mSharedPreference.getBoolean(BRIGHTNESS_MODE, true)
    }

    fun setBrightnessMode(isAutoBrightness: Boolean) {
        mSharedPreference.edit().putBoolean(BRIGHTNESS_MODE, isAutoBrightness).apply()
    }

    /**
     * Returns 38 when no brightness value has been saved yet.
     */
    fun getSystemBrightness(): Int {
        return mSharedPreference.getInt(SYSTEM_BRIGHTNESS, 38)
    }

    fun setSystemBrightness(value: Int) {
        mSharedPreference.edit().putInt(SYSTEM_BRIGHTNESS, value).apply()
    }

    fun getFtColorAuto(): Boolean {
        return mSharedPreference.getBoolean(FT_COLOR_AUTO, false)
    }

    fun setFtColorAuto(auto: Boolean) {
        mSharedPreference.edit().putBoolean(FT_COLOR_AUTO, auto).apply()
    }

    fun getFtColorShecdul(): Boolean {
        return mSharedPreference.getBoolean(FT_COLOR_SHECDUL, false)
    }

    fun setFtColorShecdul(shecdule: Boolean) {
        mSharedPreference.edit().putBoolean(FT_COLOR_SHECDUL, shecdule).apply()
    }

    fun getNotFtColorInShecdul(): Boolean {
        return mSharedPreference.getBoolean(NOT_FT_COLOR_IN_SHECDUL, false)
    }

    /**
     * The parameter name does not decide anything; the value is stored as-is under
     * NOT_FT_COLOR_IN_SHECDUL.
     */
    fun setNotFtColorInShecdul(isTenBits: Boolean) {
        mSharedPreference.edit().putBoolean(NOT_FT_COLOR_IN_SHECDUL, isTenBits).apply()
    }

    fun getUsableDataFlow(): Int {
        return mSharedPreference.getInt(USABLEDATAFLOW, 0)
    }

    fun setUsableDataFlow(usable: Int) {
        mSharedPreference.edit().putInt(USABLEDATAFLOW, usable).apply()
    }

    fun getUsedDataFlow(): Long {
        return mSharedPreference.getLong(USEDATAFLOW, 0)
    }

    fun setUsedDataFlow(used: Long) {
        mSharedPreference.edit().putLong(USEDATAFLOW, used).apply()
    }

    fun getDataNetWorkEnable(): Boolean {
        return mSharedPreference.getBoolean(DATA_NETWORK_ENABLE, false)
    }

    fun setDataNetWorkEnable(enable: Boolean) {
        mSharedPreference.edit().putBoolean(DATA_NETWORK_ENABLE, enable).apply()
    }

    /**
     * The default of -1 lets callers tell "never recorded" apart from a recorded usage of 0.
     */
    fun getDataUsageBeforeCM(): Long {
        return mSharedPreference.getLong(DATA_USAGE_BEFORE_CM, -1)
    }

    fun setDataUsageBeforeCM(used: Long) {
        mSharedPreference.edit().putLong(DATA_USAGE_BEFORE_CM, used).apply()
    }

    /**
     * Defaults to true, so a missing entry reads the same as a normal exit; only an explicit false
     * reports otherwise.
     */
    fun getExitNormal(): Boolean {
        return mSharedPreference.getBoolean(EXIT_NORMAL, true)
    }

    fun setExitNormal(exit: Boolean) {
        mSharedPreference.edit().putBoolean(EXIT_NORMAL, exit).apply()
    }

    fun getIgnoreTime(): Long {
        return mSharedPreference.getLong(IGNORETIME, 0)
    }

    fun setIgnoreTime(ignoretime: Long) {
        mSharedPreference.edit().putLong(IGNORETIME, ignoretime).apply()
    }

    fun getTimeUp(): Boolean {
        return mSharedPreference.getBoolean(TIMEUP_TAG, false)
    }

    fun setTimeUp(timeUp: Boolean) {
        mSharedPreference.edit().putBoolean(TIMEUP_TAG, timeUp).apply()
    }

    fun getUpdatedVersion(): Int {
        return mSharedPreference.getInt(UPDATE_VERSION, 0)
    }

    /*
     * Store the value of VerCode that has updated
     */
    fun setUpdatedVersion(updatedVersion: Int) {
        mSharedPreference.edit().putInt(UPDATE_VERSION, updatedVersion).apply()
    }

    fun getForceUpGrade(): Boolean {
        return mSharedPreference.getBoolean(IS_FORCE_UPGRADE, false)
    }

    fun setForceUpGrade(isForceUpgrade: Boolean) {
        mSharedPreference.edit().putBoolean(IS_FORCE_UPGRADE, isForceUpgrade).apply()
    }

    /**
     * Returns -1 when no upgrade code is stored, which keeps it apart from a real code of 0.
     */
    fun getUpGradeCode(): Int {
        return mSharedPreference.getInt(UPGRADE_CODE, -1)
    }

    fun setUpgradeCode(code: Int) {
        mSharedPreference.edit().putInt(UPGRADE_CODE, code).apply()
    }

    fun getProtectEyeOpen(): Boolean {
        return mSharedPreference.getBoolean(PROTECT_EYE_OPEN, false)
    }

    fun setProtectEyeOpen(open: Boolean) {
        mSharedPreference.edit().putBoolean(PROTECT_EYE_OPEN, open).apply()
    }

    fun getFtColorTemperature(): Boolean {
        return mSharedPreference.getBoolean(FT_COLOR_TEMPERATURE, false)
    }

    fun setFtColorTemperature(temperature: Boolean) {
        mSharedPreference.edit().putBoolean(FT_COLOR_TEMPERATURE, temperature).apply()
    }

    // error enter times
    fun getErrorEnterCount(): Int {
        return mSharedPreference.getInt(ERROR_ENTER_COUNT, 0)
    }

    fun setErrorEnterCount(count: Int) {
        mSharedPreference.edit().putInt(ERROR_ENTER_COUNT, count).commit()
    }

    fun getLastErrorEnterTime(): Long {
        return mSharedPreference.getLong(ERROR_ENTER_TIME, 0)
    }

    /**
     * Also uses commit(), so the timestamp is on disk when this returns. getLastErrorEnterTime
     * returns 0 if it was never set.
     */
    fun setErrorEnterTime(time: Long) {
        mSharedPreference.edit().putLong(ERROR_ENTER_TIME, time).commit()
    }

    /**
     * Unlike most integer getters here, the default is 1 rather than 0.
     */
    fun getBundled(): Int {
        return mSharedPreference.getInt(BUNDLE, 1)
    }

    fun setBundled(bundled: Int) {
        mSharedPreference.edit().putInt(BUNDLE, bundled).apply()
    }

    fun getHybridTips(): Int {
        return mSharedPreference.getInt(IGNORE_HYBRID, 0)
    }

    fun setHybridTips(type: Int) {
        mSharedPreference.edit().putInt(IGNORE_HYBRID, type).apply()
    }

    /**
     * The key is a string literal rather than a companion constant, so it must be spelled
     * "is_shutdown" in both the getter and the setter.
     */
    fun getShutdownState(): Boolean {
        return mSharedPreference.getBoolean("is_shutdown", false)
    }

    fun setShutDownState(shutding: Boolean) {
        mSharedPreference.edit().putBoolean("is_shutdown", shutding).apply()
    }

    fun getDataUsageDialogIsShowed(): Boolean {
        return mSharedPreference.getBoolean(DATA_USAGE_DIALOG_IS_SHOWED, false)
    }

    fun setDataUsageDialogIsShowed(showed: Boolean) {
        mSharedPreference.edit().putBoolean(DATA_USAGE_DIALOG_IS_SHOWED, showed).apply()
    }

    /**
     * Returns the string "unknown", not null, when nothing has been stored. The same holds for
     * getLastBody.
     */
    fun getLastAddr(): String? {
        return mSharedPreference.getString(LASTADDR, "unknown")
    }

    fun setLastAddr(value: String?) {
        mSharedPreference.edit().putString(LASTADDR, value).apply()
    }

    fun getLastBody(): String? {
        return mSharedPreference.getString(LASTBODY, "unknown")
    }

    fun setLastBody(value: String?) {
        mSharedPreference.edit().putString(LASTBODY, value).apply()
    }

    fun getHasSetDataFlowByUser(): Boolean {
        return mSharedPreference.getBoolean(HAS_SET_DATA_FLOW_BY_USER, false)
    }

    fun setHasSetDataFlowByUser(setByUser: Boolean) {
        // Goes through setBooleanValue, which has the same effect as writing the key directly with
        // apply().
        setBooleanValue(HAS_SET_DATA_FLOW_BY_USER, setByUser)
    }

    fun setGroupId(groupId: Int) {
        // The local preference is written first and right away. The provider copy below happens
        // later inside the task given to ThreadUtils.execute, so right after this call the two may
        // not match.
        setIntValue(GROUP_ID, groupId)
        // Mirror the group id into the settings provider, inserting the row if it is missing
        ThreadUtils.execute(Runnable {
            // Builds a single settings row keyed by set_name, with the id stored as text in
            // set_value. For example, groupId 12 becomes set_name = "group_id" and set_value =
            // "12".
            val values = ContentValues()
            values.put("set_name", GROUP_ID)
            values.put("set_value", groupId.toString())
            // Resolves the content resolver from the application instance inside the task, not
            // from a caller's context.
            val mContentResolver: ContentResolver =
                ChildrenModeAppLication.getInstance().getContentResolver()
            // Updates the row whose set_name equals "group_id". Only when update reports zero rows
            // changed does it fall through to insert. This is how a repeated call updates the
            // existing row instead of adding a second one.
            if (mContentResolver.update(
                    ProviderContract.settings.contentUri(),
                    values,
                    "set_name=?",
                    arrayOf(GROUP_ID)
                ) == 0
            ) {
                // Runs only when no existing row matched. The Uri returned by insert is not
                // checked.
                mContentResolver.insert(ProviderContract.settings.contentUri(), values)
            }
        })
    }

    /**
     * Holds the key names, the single instance and one in-memory flag. The private keys are used
     * only by the named accessors above. The public ones can also be given to the generic
     * accessors.
     */
    companion object {
        const val CHILD_ACTIVITIES_RED_ICON_SHOWED: String = "child_activities_red_icon_showed"
        const val REC_APP_STORE_TIPS_SHOWED: String = "rec_app_store_tips_showed"
        /**
         * Returned by getImei as the default whenever nothing is stored under VAID_KEY.
         */
        const val DEFAULT_IMEI: String = "141592653589793"
        const val VAID_KEY: String = "vaid"
        /**
         * The preference file name used in init. Changing it would make every getter read from an
         * empty file and return its default.
         */
        private const val SHAREDPREFERENCE_FILE_NAME = "children_mode_pref"
        private const val KEY_ONLINE_CLASSROOM_FIRST_IN = "online_classroom_first_in"
        private const val KEY_GUIDANCE_FINISHED = "guidance_finished"
        private const val KEY_SETTINGS_GUIDANCE_FINISHED = "settings_guidance_finished"
        private const val KEY_KNOWLEDGE_GUIDE_FINISHED = "knowledge_guide_finished"
        const val KEY_SETTINGS_VISION_CARE_FINISHED: String = "key_settings_vision_care_finished"
        private const val KEY_SETTINGS_APP_GUIDANCE_FINISHED =
            "settings_app_guidance_finished"
        private const val KEY_HAS_VERIFIED_PWD = "has_verified_pwd"
        private const val ATTEMPTS_FINGER_COUNTS = "finger_unlock_attempts"
        private const val ATTEMPTS_FACE_COUNTS = "face_unlock_attempts"
        private const val KEY_SPENT_TIME = "key_spent_time"
        private const val KEY_ELAPSED_TIME = "elapsed_time"
        private const val KEY_LAST_PREFERED_HOME = "last_prefered_home"
        private const val CHOOSE_WALLPAPER = "choose_wallpaper"
        private const val USE_WALLPAPER_24 = "use_wallpaper_24"
        /**
         * No named accessor in this class reads this key. A value stored under it can be reached
         * only through the generic get/set methods.
         */
        const val ISCUSTOMLOADED: String = "is_custom_loaded"
        private const val CONNECT_TIPS = "connect_tips"
        private const val LICENSE_ACCEPT = "license_accept"
        private const val REQUEST_STORAGE_PERMISSION_FIRST = "request_storage_permission_first"
        private const val CREATE_ROLE_GUIDE_SHOW = "create_role_done"
        private const val NOTIFIED_APP_DELETED = "notified_app_deleted"
        private const val BRIGHTNESS_MODE = "brightness_mode"
        private const val SYSTEM_BRIGHTNESS = "system_brightness"
        private const val FT_COLOR_AUTO = "ft_color_auto"
        private const val FT_COLOR_SHECDUL = "ft_color_shecdul"
        private const val NOT_FT_COLOR_IN_SHECDUL = "not_ft_color_in_shecdul"
        private const val UPDATE_VERSION = "update_version"
        private const val EXIT_NORMAL = "exit_normal"
        private const val IGNORETIME = "ignore_time"
        private const val TIMEUP_TAG = "time_up_tag"
        private const val USABLEDATAFLOW = "usable_data_flow"
        private const val USEDATAFLOW = "used_data_flow"
        private const val DATA_NETWORK_ENABLE = "data_network_enabled"
        private const val DATA_USAGE_BEFORE_CM = "data_usage_before_cm"
        private const val IS_FORCE_UPGRADE = "is_force_update"
        private const val UPGRADE_CODE = "upgrade_code"
        private const val PROTECT_EYE_OPEN = "protect_eye_open"
        private const val FT_COLOR_TEMPERATURE = "ft_color_temperature"
        private const val ERROR_ENTER_COUNT = "error_enter_count"
        private const val ERROR_ENTER_TIME = "error_enter_time"
        private const val BUNDLE = "bundle"
        /**
         * The stored key spelling differs from the constant's name. Existing data is found only
         * under this exact string, so it must stay unchanged.
         */
        private const val IGNORE_HYBRID = "ignore_bybrid"
        private const val DATA_USAGE_DIALOG_IS_SHOWED = "data_usage_dialog_is_showed"
        private const val LASTADDR = "lastAddr"
        private const val LASTBODY = "lastBody"
        /**
         * Created eagerly when the companion is initialized, which runs init and therefore needs
         * ChildrenModeAppLication.getInstance() to be ready at that point.
         */
        private val sInstance = PreferenceModel()
        /**
         * Also used by getHasSetDataFlowByUser and setHasSetDataFlowByUser. The other public keys
         * below have no named accessor here.
         */
        const val HAS_SET_DATA_FLOW_BY_USER: String = "has_set_data_flow_by_user"
        const val HAS_SHOW_SET_DATA_FLOW_VIEW: String = "has_show_set_data_flow"
        const val CLOSE_DATA_USAGE_BY_USER: String = "close_data_usage_by_user"
        const val GROUP_ID: String = "group_id"
        const val HAS_ADJUST_BRIGHTNESS_IN_VIDEO_PLAY: String =
            "has_adjust_brightness_in_video_play"
        const val IS_FIRST_ENTER_VIDEO_PLAY_LANDSCAPE: String =
            "is_first_enter_video_play_landscape"
        const val IS_SECOND_ENTER_VIDEO_PLAY_LANDSCAPE: String =
            "is_second_enter_video_play_landscape"
        const val SELECT_AGE_DIALOG_DISPLAY: String = "select_age_dialog_display"
        const val CURRENT_SCREEN_BRIGHT: String = "current_screen_bright"
        const val NEED_CHANGE_GROUP_ID: String = "need_change_group_id"
        const val HAS_SHOW_MAIN_ACTIVITY_GUIDE_VIEW: String = "has_show_main_activity_guide_view"
        const val DAY_UNPAID_ORDER_SHOWED: String = "day_unpaid_order_showed"
        const val RECOMMEND_GAME_EMPTY: String = "recommend_game_empty"
        const val GROUP_DESCRIPTION: String = "group_description"
        const val HAS_CLICK_REPORT_NOT_RED_DOT: String = "has_click_report_not_red_dot"
        const val HAS_ENTER_CM_FROM_VERSION_3_POINT_3: String =
            "has_enter_childrenmode_from_version_3.3"
        const val AGE_SECTION_TYPE: String = "age_section_type"

        /**
         * Lives only in memory and is never written to the preference file. It returns to false
         * whenever the process restarts.
         */
        @JvmField
        var mIsWiredHeadsetOn: Boolean = false

        @JvmStatic
        fun getInstance(): PreferenceModel = sInstance
    }

    init {
        // Takes the application-wide context rather than a caller's context, so the preference
        // handle does not hold on to any shorter-lived context.
        val mContext: Context = ChildrenModeAppLication.getInstance()
        // MODE_PRIVATE opens the file for this app's own use. The same name always resolves to the
        // same file, so all reads and writes above share one store.
        mSharedPreference = mContext.getSharedPreferences(
            SHAREDPREFERENCE_FILE_NAME,
            Context.MODE_PRIVATE
        )
    }
}
