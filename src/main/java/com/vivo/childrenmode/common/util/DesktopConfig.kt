/*
 * Holds the State enum listing the desktop's modes, from workspace to global search.
 */
package com.vivo.childrenmode.common.util

class DesktopConfig {
    enum class State {
        WORKSPACE, MENU, DRAG, USER_FOLDER, USER_FOLDER_DRAG, GLOBAL_SEARCH
    }
}
