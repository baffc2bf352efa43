/*
 * Reads the desktop's default layout from an XML resource into two in-memory collections: a list
 * of item beans and a map from screen id to rank. loadDefaultLayout walks the parser once and
 * tracks the folder whose tags are open, so that apps inside it take that folder as their
 * container. readItem fills the attributes every item shares. Call prepare or loadDefaultLayout
 * before the getters; isReady tells whether a load has finished.
 */
package com.vivo.childrenmode.manager

import android.content.res.XmlResourceParser
import com.vivo.childrenmode.ChildrenModeAppLication
import com.vivo.childrenmode.R
import com.vivo.childrenmode.bean.ScreenLayoutBean
import com.vivo.childrenmode.util.LogUtil2
import org.xmlpull.v1.XmlPullParser

/**
 * The desktop's default layout, read from res/xml/default_workspace.xml: its screens (id and
 * rank), the apps on them (<favorite>, <quickapp>) and the folders (<folder>) with the apps inside.
 * A folder's apps carry the folder's layout id as their container; desktop items carry -100.
 */
class ScreenLayoutManager private constructor() {
    private val favorites = ArrayList<ScreenLayoutBean>()
    /**
     * Insertion-ordered, so screens come back in document order; a repeated screen id keeps its
     * first position and takes the last rank.
     */
    private val screens = LinkedHashMap<Int, Int>()
    /**
     * Set only when a whole parse finishes; a parse that throws leaves it as it was.
     */
    private var ready = false

    fun isReady(): Boolean = ready

    fun prepare() {
        loadDefaultLayout()
    }

    @Synchronized
    fun loadDefaultLayout() {
        // Cleared first so a reload replaces the earlier layout rather than adding to it; if the
        // parse then fails, the lists hold only the items read before the error.
        favorites.clear()
        screens.clear()
        val parser = ChildrenModeAppLication.getInstance().resources.getXml(R.xml.default_workspace)
        try {
            // The folder whose tags enclose the current item; reset to null at </folder>, so later
            // items go back to the desktop.
            var folder: ScreenLayoutBean? = null
            var event = parser.eventType
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    when (parser.name) {
                        "screen" -> screens[parser.getAttributeIntValue(null, "id", 0)] =
                            parser.getAttributeIntValue(null, "rank", 0)
                        "folder" -> {
                            // 41 marks a folder, 30 an app and 35 a quick app; getLayoutList and
                            // getFavoriteLayouts split the list on 41.
                            folder = readItem(parser, 41, DESKTOP)
                            // readItem does not read the id attribute, so the folder's own id is
                            // set here.
                            folder.id = parser.getAttributeIntValue(null, "id", 0).toLong()
                            favorites.add(folder)
                        }
                        "favorite" -> favorites.add(readItem(parser, 30, folder?.folderId ?: DESKTOP))
                        "quickapp" -> favorites.add(readItem(parser, 35, folder?.folderId ?: DESKTOP))
                    }
                } else if (event == XmlPullParser.END_TAG && parser.name == "folder") {
                    folder = null
                }
                event = parser.next()
            }
            ready = true
        } catch (e: Exception) {
            LogUtil2.e(TAG, "loadDefaultLayout failed", e)
        } finally {
            parser.close()
        }
    }

    private fun readItem(parser: XmlResourceParser, itemType: Int, container: Long): ScreenLayoutBean {
        val bean = ScreenLayoutBean()
        bean.itemType = itemType
        bean.container = container
        bean.pkgName = parser.getAttributeValue(null, "packageName") ?: ""
        bean.className = parser.getAttributeValue(null, "className") ?: ""
        // The title attribute is a string resource reference, resolved through the app's
        // resources.
        bean.title = ChildrenModeAppLication.getInstance().getString(parser.getAttributeResourceValue(null, "title", 0))
        bean.screen = parser.getAttributeIntValue(null, "screen", 0)
        bean.x = parser.getAttributeIntValue(null, "x", 0)
        bean.y = parser.getAttributeIntValue(null, "y", 0)
        // Missing attributes give rank -1 and indicate 2; screen, x and y default to 0.
        bean.rank = parser.getAttributeIntValue(null, "rank", -1)
        bean.indicate = parser.getAttributeIntValue(null, "indicate", 2)
        return bean
    }

    /** Every item of the layout: apps, quick apps and folders. */
    fun getFavorites(): List<ScreenLayoutBean> = favorites

    /** Screen id to rank. */
    fun getScreens(): Map<Int, Int> = screens

    /** The apps of the layout, on the desktop or in a folder. */
    fun getLayoutList(): List<ScreenLayoutBean> = favorites.filter { it.itemType != 41 }

    /** The folders of the layout. */
    fun getFavoriteLayouts(): List<ScreenLayoutBean> = favorites.filter { it.itemType == 41 }

    companion object {
        private const val TAG = "ScreenLayoutManager"
        /**
         * Container value for items placed directly on the desktop rather than in a folder.
         */
        private const val DESKTOP = -100L
        private val sInstance by lazy { ScreenLayoutManager() }

        @JvmStatic
        fun getInstance(): ScreenLayoutManager = sInstance
    }
}
