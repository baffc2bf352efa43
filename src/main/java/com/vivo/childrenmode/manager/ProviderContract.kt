package com.vivo.childrenmode.manager

import android.content.ContentResolver
import android.content.ContentUris
import android.net.Uri
import android.os.Bundle

/**
 * The addresses of AppListProvider's tables (authority com.vivo.mod.child) and its id calls.
 */
object ProviderContract {
    const val AUTHORITY = "com.vivo.mod.child"
    private val BASE: Uri = Uri.parse("content://$AUTHORITY")

    object AppTable {
        @JvmStatic
        fun getUri(): Uri = Uri.withAppendedPath(BASE, "app")

        /** One app_list row by its _id. */
        @JvmStatic
        fun getUri(id: Long): Uri = ContentUris.withAppendedId(getUri(), id)
    }

    /** The desktop's screens: _id and screenRank. */
    object ScreenTable {
        @JvmStatic
        fun getUri(): Uri = Uri.withAppendedPath(BASE, "screens")
    }

    /** The online-classroom apps: pkg_name and deeplink. */
    object StudyAppTable {
        @JvmStatic
        fun getUri(): Uri = Uri.withAppendedPath(BASE, "study_app_list")
    }

    /** The child's contacts: name, phone, call_bg, avatar, default_avatar. */
    object ContactsTable {
        @JvmStatic
        fun getUri(): Uri = Uri.withAppendedPath(BASE, "contacts")
    }

    object settings {
        @JvmStatic
        fun contentUri(): Uri = Uri.withAppendedPath(BASE, "settings")
    }

    class AppsUse {
        companion object {
            @JvmStatic
            fun getContentUri(): Uri = Uri.withAppendedPath(BASE, "usage_stats")
        }
    }

    object PlayRecord {
        @JvmField
        val CONTENT_URI: Uri = Uri.withAppendedPath(BASE, "play_record")
    }

    object VideoRecordTable {
        @JvmField
        val CONTENT_URI: Uri = Uri.withAppendedPath(BASE, "video_record")
    }

    /** Asks the provider for a new id: "generate_new_item_id" or "generate_new_screen_id". */
    object IdGenerator {
        @JvmStatic
        fun generate(resolver: ContentResolver, method: String): Bundle? {
            return resolver.call(BASE, method, null, null)
        }
    }
}
