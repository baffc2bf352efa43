package com.vivo.childrenmode.manager

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

/**
 * The app's shared pool for background work (decoding, file and database work). Tasks run in
 * parallel on up to [POOL_SIZE] threads; more wait in the queue.
 */
class ThreadPoolManager private constructor() {

    private val executor: ExecutorService = Executors.newFixedThreadPool(POOL_SIZE, object : ThreadFactory {
        private val count = AtomicInteger(1)

        override fun newThread(r: Runnable): Thread {
            val thread = Thread(r, "ChildrenMode-pool-" + count.getAndIncrement())
            thread.priority = Thread.NORM_PRIORITY - 1
            return thread
        }
    })

    fun execute(task: Runnable) {
        executor.execute(task)
    }

    companion object {
        private val POOL_SIZE = Math.max(2, Math.min(Runtime.getRuntime().availableProcessors(), 4))

        private val sInstance: ThreadPoolManager by lazy { ThreadPoolManager() }

        @JvmStatic
        fun getInstance(): ThreadPoolManager = sInstance
    }
}
