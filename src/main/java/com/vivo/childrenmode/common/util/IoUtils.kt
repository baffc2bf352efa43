package com.vivo.childrenmode.common.util

import android.content.Context
import android.text.TextUtils

/**
 * Closing streams and cursors, empty checks, and names that may be string references.
 */
object IoUtils {

    /** Closes a stream or cursor, ignoring null and any failure while closing. */
    @JvmStatic
    fun closeQuietly(closeable: AutoCloseable?) {
        try {
            closeable?.close()
        } catch (e: Exception) {
            // Nothing more can be done with a stream that fails to close.
        }
    }

    @JvmStatic
    fun isEmpty(collection: Collection<*>?): Boolean = collection == null || collection.isEmpty()

    /**
     * A name stored as "@string/<name>" becomes that string of the app; any other name is returned
     * as it is, and so is a reference to a string the app does not have.
     */
    @JvmStatic
    fun resolveString(context: Context, name: String?): String {
        if (TextUtils.isEmpty(name)) return ""
        if (!name!!.startsWith(STRING_REF)) return name
        val id = context.resources.getIdentifier(name.substring(STRING_REF.length), "string", context.packageName)
        return if (id != 0) context.getString(id) else name
    }

    private const val STRING_REF = "@string/"
}
