package com.vivo.childrenmode.ui.view.responsibilitychain.request

import com.vivo.childrenmode.common.util.DesktopConfig
import com.vivo.childrenmode.ui.view.folder.Folder

/**
 * Tells the handlers that the desktop moved from [oldState] to [newState]; [folder] is the folder
 * opened or closed by the change, if any.
 */
class StateChangeRequest(val oldState: DesktopConfig.State, val newState: DesktopConfig.State, val folder: Folder?) :
    Request(REQUEST_CODE, Module.ALL) {

    companion object {
        /** The data requests use 3, 10, 12 and 16. */
        const val REQUEST_CODE = 1
    }
}
