package com.vivo.childrenmode.util

import android.os.Handler
import android.os.Looper
import com.vivo.childrenmode.manager.ThreadPoolManager
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Where a piece of work runs: on the shared background pool (execute, runOnBackground,
 * runOnWorker are one and the same), one task after another on a single serial thread
 * (runOnBackgroundSerial), or on the main thread (post).
 */
object ThreadUtils {

    private val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

    /** One thread, so tasks run in the order they were handed in and never overlap. */
    private val serialExecutor: ExecutorService by lazy {
        Executors.newSingleThreadExecutor { r -> Thread(r, "ChildrenMode-serial") }
    }

    @JvmStatic
    fun execute(task: Runnable) {
        ThreadPoolManager.getInstance().execute(task)
    }

    @JvmStatic
    fun runOnBackground(task: Runnable) = execute(task)

    @JvmStatic
    fun runOnWorker(task: Runnable) = execute(task)

    @JvmStatic
    fun runOnBackgroundSerial(task: Runnable) {
        serialExecutor.execute(task)
    }

    /** Queues the task on the main thread. */
    @JvmStatic
    fun post(task: Runnable) {
        mainHandler.post(task)
    }
}
