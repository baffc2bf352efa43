/*
 * Moves each store app through three steps. addApp puts it in the queue, refresh marks the waiting
 * apps as downloading and hands each to a worker thread, and downloadAndInstall fetches the APK
 * and commits it to a PackageInstaller session. The result comes back as a broadcast to the
 * receiver registered at construction, which either opens the system's confirm screen or drops the
 * app from the queue. The caller's thread, the download threads and the receiver all share the
 * queue, so every change to it or to a task's state holds the queue's lock.
 */
package com.vivo.childrenmode.manager

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInstaller
import android.os.Build
import com.vivo.childrenmode.ChildrenModeAppLication
import com.vivo.childrenmode.bean.RecommendApp
import com.vivo.childrenmode.util.LogUtil2
import com.vivo.childrenmode.util.NetWorkUtils
import com.vivo.childrenmode.util.ThreadUtils
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * The app store's download and install queue. An app from the store is downloaded from its
 * download_url into the cache and handed to PackageInstaller; the system asks the user to
 * confirm and then installs it. An app leaves the queue when PackageInstaller reports the end
 * of its install; a download that fails waits for the network and starts again on [refresh].
 */
class InstallManager private constructor() {

    /**
     * WAITING can be started by refresh; DOWNLOADING and INSTALLING keep refresh from starting the
     * same app twice.
     */
    private enum class State { WAITING, DOWNLOADING, INSTALLING }

    private class Task(val app: RecommendApp) {
        var state = State.WAITING
    }

    private val context: Context = ChildrenModeAppLication.getInstance()

    /** The queued apps by package name, in the order they were added. */
    private val queue = LinkedHashMap<String, Task>()

    /**
     * Hears only ACTION_INSTALL_RESULT, the intent that install() gives PackageInstaller to send
     * back.
     */
    private val resultReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            onInstallResult(intent)
        }
    }

    /**
     * Runs once, since the single instance is created lazily on the first getInstance call.
     */
    init {
        val filter = IntentFilter(ACTION_INSTALL_RESULT)
        // From Android 13 the receiver is registered as not exported, so outside apps cannot send
        // to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(resultReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            context.registerReceiver(resultReceiver, filter)
        }
    }

    /** Queues the app for download and install, unless it is installed or queued already. */
    fun addApp(app: RecommendApp) {
        val pkg = app.pkgName
        if (pkg.isNullOrEmpty() || AppInstallManager.getInstance().isInstalled(pkg)) {
            return
        }
        synchronized(queue) {
            // A second add of a queued package is ignored, and the first task stays.
            if (queue.containsKey(pkg)) {
                return
            }
            queue[pkg] = Task(app)
        }
        LogUtil2.i(TAG, "addApp $pkg")
        refresh()
    }

    /** Starts the download of every waiting app while the network is connected. */
    fun refresh() {
        // Offline, tasks stay WAITING until a later refresh call.
        if (!NetWorkUtils.isNetworkConnected(context)) {
            return
        }
        // Tasks are marked under the lock, but their threads start after it is released, so the
        // lock is never held during a download.
        val starting = ArrayList<Task>()
        synchronized(queue) {
            for (task in queue.values) {
                if (task.state == State.WAITING) {
                    task.state = State.DOWNLOADING
                    starting.add(task)
                }
            }
        }
        for (task in starting) {
            ThreadUtils.execute(Runnable { downloadAndInstall(task) })
        }
    }

    private fun downloadAndInstall(task: Task) {
        // Cannot be null, because addApp queues only packages with a name.
        val pkg = task.app.pkgName!!
        val url = task.app.downloadUrl
        if (url.isNullOrEmpty()) {
            LogUtil2.w(TAG, "no download url for $pkg")
            finish(pkg)
            return
        }
        // Each package gets its own file, cacheDir/apk/<package>.apk, so parallel downloads never
        // share a file.
        val apk = File(File(context.cacheDir, "apk"), "$pkg.apk")
        try {
            download(url, apk)
        } catch (e: IOException) {
            LogUtil2.w(TAG, "download of $pkg failed, waits for the network", e)
            apk.delete()
            synchronized(queue) {
                task.state = State.WAITING
            }
            return
        }
        try {
            install(pkg, apk)
            synchronized(queue) {
                // Marked after the commit so refresh leaves it alone while the system installs;
                // finish later removes it.
                task.state = State.INSTALLING
            }
        } catch (e: Exception) {
            // A failed session drops the app instead of retrying it.
            LogUtil2.e(TAG, "install of $pkg failed", e)
            finish(pkg)
        } finally {
            // The APK is deleted in both cases, once its bytes are in the session or the session
            // has failed.
            apk.delete()
        }
    }

    private fun download(url: String, target: File) {
        target.parentFile?.mkdirs()
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = TIMEOUT_MS
            connection.readTimeout = TIMEOUT_MS
            // Any status but 200 throws IOException and so takes the retry path in
            // downloadAndInstall.
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                throw IOException("HTTP ${connection.responseCode} for $url")
            }
            connection.inputStream.use { input ->
                target.outputStream().use { output -> input.copyTo(output) }
            }
        } finally {
            connection.disconnect()
        }
    }

    /** Writes the APK into a PackageInstaller session and commits it; the result comes as a broadcast. */
    private fun install(pkg: String, apk: File) {
        val installer = context.packageManager.packageInstaller
        val params = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL)
        // Ties the session to this package, so a different APK is not installed under it.
        params.setAppPackageName(pkg)
        val sessionId = installer.createSession(params)
        installer.openSession(sessionId).use { session ->
            try {
                session.openWrite(pkg, 0, apk.length()).use { output ->
                    apk.inputStream().use { input -> input.copyTo(output) }
                    // Flushes the written bytes to disk before the session is committed.
                    session.fsync(output)
                }
                val result = Intent(ACTION_INSTALL_RESULT)
                    .setPackage(context.packageName)
                    .putExtra(EXTRA_PACKAGE, pkg)
                // Using the session id as the request code gives each install its own
                // PendingIntent, so FLAG_UPDATE_CURRENT cannot overwrite another app's package
                // extra. FLAG_MUTABLE lets PackageInstaller add its status extras.
                val pending = PendingIntent.getBroadcast(context, sessionId, result,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE)
                session.commit(pending.intentSender)
            } catch (e: Exception) {
                // Releases the session's staged data before the caller drops the task.
                session.abandon()
                throw e
            }
        }
        LogUtil2.i(TAG, "install session $sessionId committed for $pkg")
    }

    private fun onInstallResult(intent: Intent) {
        val pkg = intent.getStringExtra(EXTRA_PACKAGE) ?: return
        // A result without a status counts as a failure.
        val status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)
        LogUtil2.i(TAG, "install result of $pkg: $status")
        // The install is not over yet; the app stays queued until a final status arrives.
        if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
            @Suppress("DEPRECATION")
            val confirm = intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)
            if (confirm != null) {
                // Needed because the confirm screen is started from the application context, not
                // from an activity.
                confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(confirm)
            }
        } else {
            // Success and every failure status alike end the task.
            finish(pkg)
        }
    }

    private fun finish(pkg: String) {
        synchronized(queue) {
            queue.remove(pkg)
        }
    }

    companion object {
        private const val TAG = "ChildrenMode.InstallManager"
        private const val ACTION_INSTALL_RESULT = "com.vivo.childrenmode.action.INSTALL_RESULT"
        private const val EXTRA_PACKAGE = "package"
        /**
         * Applied separately to connecting and to each read, 15 seconds each.
         */
        private const val TIMEOUT_MS = 15000
        private val sInstance by lazy { InstallManager() }

        @JvmStatic
        fun getInstance(): InstallManager = sInstance
    }
}
