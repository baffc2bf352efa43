/*
 * Lists the states the desktop main screen can be in, as one enum nested in an otherwise empty
 * class.
 */
package com.vivo.childrenmode.app_baselib.util

/**
 * 桌面主页面状态机
 */
class DesktopConfig {
    enum class State {
        WORKSPACE,
        MENU,
        DRAG,
        USER_FOLDER,
        USER_FOLDER_DRAG,
        GLOBAL_SEARCH
    }
}
