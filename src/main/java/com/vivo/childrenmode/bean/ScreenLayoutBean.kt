/*
 * Holds one favorite-layout entry's package, class, grid position, span and title, and converts it
 * to an ItemInfoBean. Setting itemType also derives the type string, and setting id also
 * overwrites folderId.
 */
package com.vivo.childrenmode.bean

/**
 * 用于显示收藏应用布局的javabean
 */
class ScreenLayoutBean {
    var pkgName: String? = null
    var className: String? = null
    /**
     * Item types other than those listed below leave type at its previous value.
     */
    var itemType: Int = 0
        set(itemType) {
            field = itemType
            // 30: favorite, 35: quick app, 40/41: folder
            when (itemType) {
                30 -> {
                    type = "favorite"
                }
                35 -> {
                    type = "quickapp"
                }
                40, 41 -> {
                    type = "folder"
                }
            }
        }
    var container: Long = 0
    var screen: Int = 0
    var x: Int = 0
    var y: Int = 0
    var spanX: Int = 1
    var spanY: Int = 1
    var rank: Int = -1
    var title: String = ""
    var folderId: Long = 0
    /**
     * Assign folderId after id when the two must differ, since this setter overwrites it.
     */
    var id: Long = 0
        set(id) {
            field = id
            folderId = id
        }
    var type: String? = null
    var notificationNum: Int = 0
        set
    var hideNotification: Int = 0
        set
    var indicate: Int = 0

    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("pkgName:").append(pkgName)
        sb.append(" className:").append(className)
        sb.append(" itemType:").append(itemType)
        sb.append(" container:").append(container)
        sb.append(" screen:").append(screen)
        sb.append(" x:").append(x)
        sb.append(" y:").append(y)
        sb.append(" spanX:").append(spanX)
        sb.append(" spanY:").append(spanY)
        sb.append(" title:").append(title)
        sb.append(" folderId:").append(folderId)
        sb.append(" indicate:").append(indicate)
        return sb.toString()
    }

    /**
     * Returns null for item types outside 30, 35, 40 and 41. For the others, pkgName and className
     * must be non-null or the !! throws. Spans are always set to 1, whatever spanX and spanY hold.
     */
    fun translateToItemInfo(): ItemInfoBean? {
        var bean: ItemInfoBean? = null
        when (itemType) {
            30, 35 -> {
                val appInfo = AppInfoBean(title)
                appInfo.setIndicate(indicate)
                bean = appInfo
            }
            40, 41 -> {
                // The folder keeps its exact item type, 40 or 41.
                bean = FolderInfoBean(itemType)
            }
        }
        if (bean != null) {
            bean.screenId = screen.toLong()
            bean.packageName = pkgName!!
            bean.appName = title
            bean.cellx = x
            bean.celly = y
            bean.container = container
            bean.className = className!!
            bean.spanx = 1
            bean.spany = 1
            bean.type = itemType
            bean.rank = rank
        }
        return bean
    }

}
