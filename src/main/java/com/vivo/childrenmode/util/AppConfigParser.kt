package com.vivo.childrenmode.util

import android.content.ContentValues
import android.content.Context
import com.vivo.childrenmode.bean.AppListBean
import com.vivo.childrenmode.bean.AppInfoBean
import android.content.res.XmlResourceParser
import org.xmlpull.v1.XmlPullParser

/**
 * Reads the app lists that ship with the app: res/xml/default_apps.xml (the apps a child may use
 * from the first start) and res/xml/default_config_list.xml (the activities filter_list lets
 * through).
 */
object AppConfigParser {
    private const val TAG = "AppConfigParser"

    /** One filter_list row: an activity that may be opened, and by which caller. */
    class FilterItem(
        private val packageName: String,
        private val className: String,
        private val callingPackageName: String,
        private val kind: String
    ) {
        fun createValue(): ContentValues {
            val values = ContentValues()
            values.put("packageName", packageName)
            values.put("className", className)
            values.put("callingPackageName", callingPackageName)
            values.put("kind", kind)
            return values
        }
    }

    /** Each <available packageName title="@string/..."/> becomes an available app of the returned list. */
    @JvmStatic
    fun parseAppList(context: Context, xmlRes: Int): AppListBean {
        val list = AppListBean()
        forEachTag(context, xmlRes, "available") { parser ->
            val app = AppInfoBean(parser.getAttributeValue(null, "packageName"))
            app.appName = context.getString(parser.getAttributeResourceValue(null, "title", 0))
            app.setIndicate(2)
            list.addAvailable(app)
        }
        return list
    }

    @JvmStatic
    fun parseFilterList(context: Context, xmlRes: Int): List<FilterItem> {
        val items = ArrayList<FilterItem>()
        forEachTag(context, xmlRes, "filter") { parser ->
            items.add(FilterItem(
                parser.getAttributeValue(null, "packageName"),
                parser.getAttributeValue(null, "className") ?: "",
                parser.getAttributeValue(null, "callingPackageName") ?: "",
                parser.getAttributeValue(null, "kind") ?: ""))
        }
        return items
    }

    private fun forEachTag(context: Context, xmlRes: Int, tag: String, action: (XmlResourceParser) -> Unit) {
        val parser = context.resources.getXml(xmlRes)
        try {
            var event = parser.eventType
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && parser.name == tag) {
                    action(parser)
                }
                event = parser.next()
            }
        } finally {
            parser.close()
        }
        LogUtil2.d(TAG, "parsed $tag from ${context.resources.getResourceEntryName(xmlRes)}")
    }
}
