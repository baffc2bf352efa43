package com.vivo.childrenmode

import android.app.Application

/**
 * The process's application. It is created first and reached from anywhere through getInstance().
 */
class ChildrenModeAppLication : Application() {

    override fun onCreate() {
        super.onCreate()
        sInstance = this
    }

    companion object {
        private lateinit var sInstance: ChildrenModeAppLication

        @JvmStatic
        fun getInstance(): ChildrenModeAppLication = sInstance
    }
}
