package com.vivo.childrenmode.util

/**
 * Turns a CPD monitor URL (an app store app's monitorUrls entry) into the URL to report.
 * Reached from Kotlin and Java as UrlConverter.INSTANCE.
 */
class UrlConverter private constructor() {

    /**
     * The URL to report for [url]. Nothing in the app defines macros or other rewrites for monitor
     * URLs, so the URL is reported as the store gave it.
     */
    fun convert(url: String): String {
        return url
    }

    companion object {
        @JvmField
        val INSTANCE = UrlConverter()
    }
}
