package com.vivo.childrenmode.util

/**
 * Package names of cloned apps (the copy of an app that runs for the second user). In the app
 * list such an app is kept under its real package name with the prefix [CLONE_PREFIX] in front,
 * e.g. "Bd7Xcom.example" for the clone of "com.example" (the same prefix the app-list database
 * upgrade strips when it moves clones to a user id column).
 */
object PackageUtils {
    private const val CLONE_PREFIX = "Bd7X"

    @JvmStatic
    fun isClonePackage(packageName: String): Boolean {
        return packageName.startsWith(CLONE_PREFIX)
    }

    /** A clone belongs to the second user. */
    @JvmStatic
    fun isSecondUserApp(packageName: String): Boolean = isClonePackage(packageName)

    /** The installed package name to launch a clone entry with: the name without the prefix. */
    @JvmStatic
    fun getClonePackageName(packageName: String): String = getRealPackageName(packageName)

    /** The package name without the clone prefix; other names come back unchanged. */
    @JvmStatic
    fun getRealPackageName(packageName: String): String {
        return if (isClonePackage(packageName)) packageName.substring(CLONE_PREFIX.length) else packageName
    }
}
