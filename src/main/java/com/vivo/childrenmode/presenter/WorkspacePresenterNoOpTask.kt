/*
 * A shared Runnable whose run does nothing, for places that need a task.
 */
package com.vivo.childrenmode.presenter

internal object WorkspacePresenterNoOpTask : Runnable {
    override fun run() {
    }
}
