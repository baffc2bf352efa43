package com.vivo.childrenmode.common.report.settings

import com.vivo.childrenmode.common.analytics.report.ReportManager

/**
 * Builds the events of the parent settings screens from its arguments and hands them to
 * [ReportManager]. Each carries whether the child has a role ([setLoggedIn]).
 */
class SettingsReportManager private constructor() {

    @Volatile
    private var loggedIn = false

    private fun onEvent(id: String, params: Map<String, String>) {
        ReportManager.getInstance().onEvent(id, params + ("logged_in" to if (loggedIn) "1" else "0"))
    }

    /** Whether the child has a role, sent with the settings events from now on. */
    fun setLoggedIn(loggedIn: Boolean) {
        this.loggedIn = loggedIn
    }

    /** The settings were opened: role created ("1"/"2"), how they were entered, password set ("1"/"0"). */
    fun reportPasswordSetting(role: String, entryType: String, passwordSet: String) {
        onEvent("settings_open", mapOf("role" to role, "entry_type" to entryType, "password_set" to passwordSet))
    }

    /** The answer to turning safe launch off: "1" off, "2" kept on. */
    fun reportSafeLaunch(choice: String) {
        onEvent("safe_launch_choice", mapOf("choice" to choice))
    }

    /** The dialog for turning safe launch off was shown. */
    fun reportSafeLaunchDialog() {
        onEvent("safe_launch_dialog_show", emptyMap())
    }

    /** The screen time entry was tapped. */
    fun reportSettingsUsage() {
        onEvent("settings_usage_click", emptyMap())
    }

    /** The wallpaper entry was tapped. */
    fun reportWallpaper() {
        onEvent("settings_wallpaper_click", emptyMap())
    }

    /** The growth report was switched on for the account [accountId]. */
    fun report(accountId: String?) {
        onEvent("growth_report_on", mapOf("account_id" to accountId.toString()))
    }

    companion object {
        private val instance = SettingsReportManager()

        @JvmStatic
        fun getInstance(): SettingsReportManager = instance
    }
}
