/*
 * A base request carrying an integer code and the module it targets.
 */
package com.vivo.childrenmode.ui.view.responsibilitychain.request

open class Request {
    companion object Companion

    enum class Module {
        NONE,ALL,WORKSPACE, FOLDER, HOTSEAT, MENU
    }
    /**
     * Minus one is only the initial value; the sole constructor always overwrites it.
     */
    private var requestCode: Int = -1
    @JvmField
    var module = Module.ALL //可扩展 默认为全部模块

    fun getRequestCode(): Int {
        return requestCode
    }

    constructor(requestCode: Int,modules:Module) {
        this.requestCode = requestCode
        this.module = modules
    }


}
