/*
 * Pairs an app package name with a deep link, and equality and hashing use only packageName. For
 * example, two beans for one package with different links count as equal.
 */
package com.vivo.childrenmode.bean

class OnlineStudyAppBean {
    var packageName:String? = null
    var deepLinkUrl: String? = null

    constructor() {

    }

    constructor(packageName:String?, deepLinkUrl:String?) {
        this.packageName = packageName
        this.deepLinkUrl = deepLinkUrl
    }

    override fun equals(obj: Any?): Boolean {
        if (this === obj) {
            return true
        }
        // Subclass instances never equal a base instance.
        if (obj == null || javaClass != obj.javaClass) {
            return false
        }
        val bean = obj as OnlineStudyAppBean
        return packageName == bean.packageName
    }

    override fun hashCode(): Int {
        return packageName?.hashCode() ?: 0
    }
}
