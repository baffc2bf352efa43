/*
 * Holds the children-mode settings in memory, starting from the companion defaults, and converts
 * them to and from string key/value pairs. Values come in either all at once through setValues
 * from a map or one key at a time through setValue. Both read the same text codes: "1"/"0" flags,
 * integer text, and "true"/"false" for stranger verification. getContentValues writes those codes
 * back as set_name/set_value rows. getContentValuestoDB builds a smaller row set that takes its
 * time and data limits from OldPreferenceModel. The get...Str methods turn the limits into display
 * text, with NO_LIMIT meaning unlimited.
 */
package com.vivo.childrenmode.bean

import android.content.ContentValues
import android.content.Context
import com.vivo.childrenmode.ChildrenModeAppLication
import com.vivo.childrenmode.R
import com.vivo.childrenmode.common.util.DeviceUtils
import com.vivo.childrenmode.manager.ChildModeSettings
import com.vivo.childrenmode.model.OldPreferenceModel
import com.vivo.childrenmode.model.PreferenceModel
import com.vivo.childrenmode.util.LogUtil2
import com.vivo.childrenmode.util.TimeUtils

/**
 * Description：开启儿童模式后的默认设置
 */
class SettingsBean {

    /**
     * Defaults to true; persisted as KEYGUARD_DISABLED "1" or KEYGUARD_ENABLED "0".
     */
    var mKeyGuardDisabled = DEFAULT_KEYGUARD_DISABLED
    /**
     * 0 means no data network and NO_LIMIT means unlimited; any other value is shown in MB by
     * getDataLimitStr.
     */
    var mDataUsageLimit = DEFAULT_DATA_USAGE_LIMIT
    var dataNetworkEnable: Boolean = false
    /**
     * Exposed to Java as a plain field; NO_LIMIT means unlimited, and the default is 30.
     */
    @JvmField
    var mAvailableTimeLimit = DEFAULT_AVAILABLE_TIME_LIMIT
    /**
     * Defaults to 10; NO_LIMIT shows as "no limit", other values are formatted with a "%" unit.
     */
    var lowBatteryLimitNum = DEFAULT_LOW_BATTERY_LIMIT
    /**
     * Empty until a value is read in from setValues or setValue.
     */
    var mFindPhoneNum = ""
    /**
     * Read and written as "true"/"false" text, unlike the other flags, which use "1"/"0".
     */
    var mStrangerNumberVerifyEnable = true
    @JvmField
    var gameUnlockEnable = true
    var mWallPaperRes = DEFAULT_WALLPAPER_RES
    var faceUnlockEnable = false
    var growthReportEnable = true
    var mNotificationOpen = true
    var visionCareOpened= true
    @JvmField
    var mGestureRemindOpen = true
    @JvmField
    var mLightRemindOpen = true
    /**
     * NO_LIMIT gives the localized no-limit string; any other value, such as the default 30, goes
     * to TimeUtils.formatTimeLimit.
     */
    fun getAvailableTimeLimitStr(context: Context): CharSequence {
        return if (mAvailableTimeLimit == NO_LIMIT)
            context.getString(R.string.no_limit)
        else {
            TimeUtils.formatTimeLimit(context, mAvailableTimeLimit)
        }
    }

    /**
     * The 0 case is checked first, so 0 gives "no data network", Int.MAX_VALUE gives "no limit",
     * and 500 goes to formatWithUnit with the MB unit string.
     */
    fun getDataLimitStr(context: Context): CharSequence {
        return if (mDataUsageLimit == 0)
            context.getString(R.string.no_data_network)
        else
            if (mDataUsageLimit == NO_LIMIT)
                context.getString(R.string.no_limit)
            else
                DeviceUtils.formatWithUnit(mDataUsageLimit, context.getString(R.string.unit_mb))
    }

    fun getLowBatteryLimitStr(context: Context): CharSequence {
        return if (lowBatteryLimitNum == NO_LIMIT)
            context.getString(R.string.no_limit)
        else
            DeviceUtils.formatWithUnit(lowBatteryLimitNum, "%")
    }

    /**
     * Integer.valueOf throws NumberFormatException if an integer key is missing or not numeric. A
     * missing flag key reads as off, because null never equals "1".
     */
    fun setValues(setMap: HashMap<String, String>) {
        mAvailableTimeLimit = Integer.valueOf(setMap[SET_AVAILABE_TIME_LIMIT])
        mDataUsageLimit = Integer.valueOf(setMap[SET_DATA_USAGE_LIMIT])
        dataNetworkEnable = DATA_NETWORK_OPEN == setMap[SET_DATA_NETWORK_ENABLE]
        // A missing key turns into the text "null" here, not an empty string.
        mFindPhoneNum = setMap[SET_FIND_PHONE_MUM].toString()
        lowBatteryLimitNum = Integer.valueOf(setMap[SET_LOW_BATTERY_LIMIT])
        mKeyGuardDisabled = KEYGUARD_DISABLED == setMap[SET_NO_SCREEN_LOCKER_KEY]
        mWallPaperRes = Integer.valueOf(setMap[SET_WALL_PAPER_RES])
        // Only "true" in any letter case gives true; a missing key gives false.
        mStrangerNumberVerifyEnable = setMap[SET_STRANGER_NUMBER_VERIFY_PWD].toBoolean()
        faceUnlockEnable = FACE_UNLOCK_ENABLED == setMap[FACE_UNLOCK]
        gameUnlockEnable = GAME_UNLOCK_ENABLED == setMap[GAME_UNLOCK]
        growthReportEnable = GROWTH_REPORT_ENABLED == setMap[GROWTH_REPORT_UNLOCK]
        mNotificationOpen = NOTIFICATION_OPEN == setMap[NOTIFICATION_SWITCH]
        visionCareOpened = VISION_CARE_OPEN == setMap[KEY_SETTINGS_VISION_CARE_SWITCH]
        // Unlike setValue, this also pushes the vision-care state straight to ChildModeSettings as
        // "1" or "0".
        ChildModeSettings.setVisionCare(ChildrenModeAppLication.getInstance(),if (visionCareOpened) VISION_CARE_OPEN else  VISION_CARE_CLOSE)
        mGestureRemindOpen = GESTURE_OPEN == setMap[KEY_SETTINGS_GESTURE_REMIND_SWITCH]
        mLightRemindOpen = LIGHT_OPEN == setMap[KEY_SETTINGS_LIGHT_REMIND_SWITCH]
    }

    /**
     * Unknown keys are ignored, and a non-numeric value for an integer key throws
     * NumberFormatException. A vision-care change here only updates the field and is not pushed to
     * ChildModeSettings.
     */
    fun setValue(key: String, value: String) {
        LogUtil2.d(TAG, "key = $key value = $value")
        when (key) {
            SET_AVAILABE_TIME_LIMIT -> mAvailableTimeLimit = value.toInt()
            SET_DATA_USAGE_LIMIT -> mDataUsageLimit = value.toInt()
            SET_DATA_NETWORK_ENABLE -> dataNetworkEnable = DATA_NETWORK_OPEN == value
            SET_LOW_BATTERY_LIMIT -> lowBatteryLimitNum = value.toInt()
            SET_FIND_PHONE_MUM -> mFindPhoneNum = value
            SET_NO_SCREEN_LOCKER_KEY -> mKeyGuardDisabled = KEYGUARD_DISABLED == value
            SET_WALL_PAPER_RES -> mWallPaperRes = value.toInt()
            SET_STRANGER_NUMBER_VERIFY_PWD -> mStrangerNumberVerifyEnable = value.toBoolean()
            FACE_UNLOCK -> faceUnlockEnable = FACE_UNLOCK_ENABLED == value
            GAME_UNLOCK -> gameUnlockEnable = GAME_UNLOCK_ENABLED == value
            GROWTH_REPORT_UNLOCK -> growthReportEnable = GROWTH_REPORT_ENABLED == value
            NOTIFICATION_SWITCH -> mNotificationOpen = NOTIFICATION_OPEN == value
            KEY_SETTINGS_VISION_CARE_SWITCH -> visionCareOpened = VISION_CARE_OPEN == value
            KEY_SETTINGS_GESTURE_REMIND_SWITCH -> mGestureRemindOpen = GESTURE_OPEN == value
            KEY_SETTINGS_LIGHT_REMIND_SWITCH -> mLightRemindOpen = LIGHT_OPEN == value
            else -> {
            }
        }
    }
    fun getContentValuestoDB(context:Context): ArrayList<ContentValues> {
        val settingMap = HashMap<String, String>()
        val timeLimit = OldPreferenceModel.instance.useTimeLimit
        val dataflow = OldPreferenceModel.instance.useAbleDataFlow
        LogUtil2.d(TAG, "getContentValuestoDB timeLimit = $timeLimit dataflow = $dataflow")
        // A stored time limit of 0 is saved as NO_LIMIT, so 0 becomes "2147483647" while 45 stays
        // "45".
        settingMap[SET_AVAILABE_TIME_LIMIT] = (if (timeLimit == 0) NO_LIMIT else timeLimit).toString()
        // The data limit is copied as-is, so 0 stays 0, which getDataLimitStr shows as no data
        // network.
        settingMap[SET_DATA_USAGE_LIMIT] = OldPreferenceModel.instance.useAbleDataFlow.toString()
        // As a side effect, the old data-flow value is also copied into PreferenceModel.
        PreferenceModel.getInstance().setUsableDataFlow(dataflow)
        // The remaining rows come from this bean's own fields. Keyguard, data network, face, game
        // and growth-report rows are not written here.
        settingMap[SET_FIND_PHONE_MUM] = mFindPhoneNum
        settingMap[SET_LOW_BATTERY_LIMIT] = lowBatteryLimitNum.toString()
        settingMap[SET_WALL_PAPER_RES] = mWallPaperRes.toString()
        settingMap[SET_STRANGER_NUMBER_VERIFY_PWD] = mStrangerNumberVerifyEnable.toString()
        settingMap[NOTIFICATION_SWITCH] = if (mNotificationOpen) NOTIFICATION_OPEN else NOTIFICATION_CLOSE
        val result = ArrayList<ContentValues>()
        // Rows follow HashMap iteration order, so their order is not fixed.
        for ((key, value) in settingMap) {
            val cv = ContentValues()
            cv.put("set_name", key)
            cv.put("set_value", value)
            result.add(cv)
        }
        return result
    }
    /**
     * Boolean flags are written as "1"/"0" and stranger verification as "true"/"false", matching
     * what setValues and setValue parse. Vision care, gesture and light reminders are not
     * included.
     */
    fun getContentValues(): ArrayList<ContentValues> {
        val settingMap = HashMap<String, String>()
        settingMap[SET_NO_SCREEN_LOCKER_KEY] = if (mKeyGuardDisabled) KEYGUARD_DISABLED else KEYGUARD_ENABLED
        settingMap[SET_AVAILABE_TIME_LIMIT] = mAvailableTimeLimit.toString()
        settingMap[SET_DATA_USAGE_LIMIT] = mDataUsageLimit.toString()
        settingMap[SET_DATA_NETWORK_ENABLE] = (if (dataNetworkEnable) 1 else 0).toString()
        settingMap[FACE_UNLOCK] = (if (faceUnlockEnable) 1 else 0).toString()
        settingMap[GAME_UNLOCK] = (if (gameUnlockEnable) 1 else 0).toString()
        settingMap[GROWTH_REPORT_UNLOCK] = (if (growthReportEnable) 1 else 0).toString()
        settingMap[SET_FIND_PHONE_MUM] = mFindPhoneNum
        settingMap[SET_LOW_BATTERY_LIMIT] = lowBatteryLimitNum.toString()
        settingMap[SET_WALL_PAPER_RES] = mWallPaperRes.toString()
        settingMap[SET_STRANGER_NUMBER_VERIFY_PWD] = mStrangerNumberVerifyEnable.toString()
        settingMap[NOTIFICATION_SWITCH] = if (mNotificationOpen) NOTIFICATION_OPEN else NOTIFICATION_CLOSE
        val result = ArrayList<ContentValues>()
        for ((key, value) in settingMap) {
            val cv = ContentValues()
            cv.put("set_name", key)
            cv.put("set_value", value)
            result.add(cv)
        }
        return result
    }

    /**
     * Only the four integer-valued keys are accepted; any other key throws
     * IllegalArgumentException.
     */
    fun getIntValue(key: String): Int {
        return when (key) {
            SET_AVAILABE_TIME_LIMIT -> mAvailableTimeLimit
            SET_DATA_USAGE_LIMIT -> mDataUsageLimit
            SET_LOW_BATTERY_LIMIT -> lowBatteryLimitNum
            SET_WALL_PAPER_RES -> mWallPaperRes
            else -> throw IllegalArgumentException("Type wrongly!")
        }
    }

    companion object {

        const val SET_AVAILABE_TIME_LIMIT = "availabe_time_limit"
        const val SET_DATA_USAGE_LIMIT = "data_usage_limit"
        const val SET_DATA_NETWORK_ENABLE = "data_network_enable"
        const val SET_FIND_PHONE_MUM = "find_phone_mum"
        const val SET_LOW_BATTERY_LIMIT = "low_battery_limit"
        const val SET_NO_SCREEN_LOCKER_KEY = "no_screen_locker"
        const val SET_WALL_PAPER_RES = "wall_paper_res"
        /**
         * The key text is persisted and must match exactly, so it is used as written.
         */
        const val SET_STRANGER_NUMBER_VERIFY_PWD = "childrenmdoe_stranger_verify_pwd"
        const val GAME_UNLOCK = "game_unlock"
        const val GAME_UNLOCK_ENABLED = "1"
        const val GAME_UNLOCK_DISABLED = "0"
        const val FACE_UNLOCK = "face_unlock"
        const val FACE_UNLOCK_ENABLED = "1"
        const val FACE_UNLOCK_DISABLED = "0"
        const val KEY_SETTINGS_VISION_CARE_SWITCH="children_mode_eyeprotection_key"
        const val VISION_CARE_OPEN = "1"
        const val VISION_CARE_CLOSE = "0"
        const val KEY_SETTINGS_LIGHT_REMIND_SWITCH = "key_settings_light_remind_switch"
        const val LIGHT_OPEN = "1"
        const val LIGHT_CLOSE = "0"
        const val KEY_SETTINGS_GESTURE_REMIND_SWITCH = "key_settings_gesture_remind_switch"
        const val GESTURE_OPEN = "1"
        const val GESTURE_CLOSE = "0"
        const val NOTIFICATION_SWITCH = "notification_switch"
        const val GROWTH_REPORT_UNLOCK = "growth_report_unlock"
        const val GROWTH_REPORT_ENABLED = "1"
        const val GROWTH_REPORT_DISABLED = "0"
        const val DATA_NETWORK_OPEN = "1"
        const val DATA_NETWORK_CLOSE = "0"
        const val NOTIFICATION_OPEN = "1"
        const val NOTIFICATION_CLOSE = "0"

        const val DEFAULT_AVAILABLE_TIME_LIMIT = 30
        const val DEFAULT_DATA_USAGE_LIMIT = 0
        const val DEFAULT_LOW_BATTERY_LIMIT = 10
        private const val DEFAULT_WALLPAPER_RES = 0
        const val DEFAULT_KEYGUARD_DISABLED = true
        const val KEYGUARD_ENABLED = "0"
        const val KEYGUARD_DISABLED = "1"
        const val DEFAULT_STRANGER_NUMBER_VERIFY_ENABLE = true
        /**
         * Int.MAX_VALUE is the "unlimited" value for the time, data and battery limits, and every
         * display method checks it.
         */
        const val NO_LIMIT = Integer.MAX_VALUE

        const val TAG = "ChildrenMode.Settings"
    }
}
