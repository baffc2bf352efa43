package com.vivo.childrenmode.common.util

/**
 * App-wide switches read by the password keys (VivoNumKey, VivoMixKey, SimpleCheckImageButton
 * and their ForET twins).
 *
 * Not the password-style `AppConfig` of the parent-check screens: that one is a different thing.
 */
object AppConfig {
    /** Whether the keys take touches; when false a key drops its pressed state and ignores the event. */
    @JvmStatic
    val touchEnabled: Boolean = true
}
