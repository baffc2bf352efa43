/*
 * Keeps one shared record of which layer should take the current touch. updateInterceptView stores
 * DRAGLAYER when DragController.isDragEvent accepts the event and WORKSPACE otherwise.
 * isInterceptedBy only compares its view argument with that stored choice, so updateInterceptView
 * must run for an event before it is queried.
 */
package com.vivo.childrenmode.ui.view

import android.view.MotionEvent
import com.vivo.childrenmode.ui.view.dragndrop.DragController

class TouchEventDispatcher private constructor() {
    enum class InterceptView {
        NONE,
        DRAGLAYER,
        WORKSPACE,
        HOTSEAT,
        FOLDERLAYER
    }
    companion object {

        private var instance: TouchEventDispatcher? = null

        /**
         * Creates the instance lazily and checks again inside the class lock, so two callers that
         * pass the first check still build only one.
         */
        fun getInstance(): TouchEventDispatcher? {
            if (instance == null) {
                synchronized(TouchEventDispatcher::class.java) {
                    if (instance == null) {
                        instance = TouchEventDispatcher()
                    }
                }
            }
            return instance
        }
    }
    private var currentIntercept = InterceptView.NONE
    private var dragController = DragController.getInstance()
    fun updateInterceptView(ev: MotionEvent){
        currentIntercept = if(dragController.isDragEvent(ev)){
            InterceptView.DRAGLAYER
        } else{
            InterceptView.WORKSPACE
        }
    }

    fun isInterceptedBy(ev: MotionEvent, view:InterceptView): Boolean {
        return currentIntercept == view
    }
}
