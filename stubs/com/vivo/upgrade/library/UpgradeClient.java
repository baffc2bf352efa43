package com.vivo.upgrade.library;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.vivo.upgrade.library.callback.OnCheckUpgradeListener;
import com.vivo.upgrade.library.callback.OnDownloadListener;
import com.vivo.upgrade.library.callback.OnInstallListener;
import com.vivo.upgrade.library.data.AppUpgradeInfo;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the upgrade SDK's entry point (com.vivo.upgrade.library). The check asks the
 * upgrade server (an HTTP GET of checkUrl, answered with one JSON object shaped like
 * AppUpgradeInfo) for the newest version and compares it with the installed one: a higher
 * newVerCode is newer; without a newVerCode the version names are compared number by number.
 * Download and install work on the version the last check found. Callbacks come on the main
 * thread.
 */
public final class UpgradeClient {
    private static final String TAG = "UpgradeClient";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static Context sContext;
    private static String sCheckUrl;
    private static AppUpgradeInfo sLatest;
    private static File sApk;
    private static volatile boolean sCancelled;

    private UpgradeClient() {
    }

    /** checkUrl is the address the server lists the newest version at. */
    public static void init(Context context, String checkUrl) {
        sContext = context.getApplicationContext();
        sCheckUrl = checkUrl;
    }

    public static void checkUpgrade(final OnCheckUpgradeListener listener) {
        new Thread(() -> {
            int code;
            AppUpgradeInfo info = null;
            try {
                JSONObject json = new JSONObject(new String(get(sCheckUrl), "UTF-8"));
                AppUpgradeInfo latest = new AppUpgradeInfo(json.optString("packageName"),
                        json.optInt("newVerCode"), json.optString("newVerName"),
                        json.optString("updateContent"), json.optLong("apkSize"),
                        json.optString("apkUrl"), json.optBoolean("forceUpgrade"));
                PackageInfo installed = sContext.getPackageManager()
                        .getPackageInfo(sContext.getPackageName(), 0);
                if (isNewer(latest, installed.getLongVersionCode(), installed.versionName)) {
                    sLatest = latest;
                    info = latest;
                    File apk = apkFile(latest);
                    code = apk.length() == latest.getApkSize() && latest.getApkSize() > 0
                            ? OnCheckUpgradeListener.CODE_NEW_VERSION_DOWNLOADED
                            : OnCheckUpgradeListener.CODE_NEW_VERSION;
                    if (code == OnCheckUpgradeListener.CODE_NEW_VERSION_DOWNLOADED) {
                        sApk = apk;
                    }
                } else {
                    code = OnCheckUpgradeListener.CODE_NO_NEW_VERSION;
                }
            } catch (Exception e) {
                Log.w(TAG, "check failed: " + e);
                code = OnCheckUpgradeListener.CODE_FAILED;
            }
            final int result = code;
            final AppUpgradeInfo found = info;
            MAIN.post(() -> listener.onUpgradeResult(result, found));
        }, "upgrade-check").start();
    }

    /** Whether latest is newer than the installed versionCode and versionName. */
    static boolean isNewer(AppUpgradeInfo latest, long versionCode, String versionName) {
        if (latest.getNewVerCode() > 0) {
            return latest.getNewVerCode() > versionCode;
        }
        String[] a = latest.getNewVerName().split("\\.");
        String[] b = versionName == null ? new String[0] : versionName.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? number(a[i]) : 0;
            int y = i < b.length ? number(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }

    private static int number(String part) {
        String digits = part.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    /** Downloads the apk of the version the last check found. */
    public static void download(final OnDownloadListener listener) {
        final AppUpgradeInfo latest = sLatest;
        sCancelled = false;
        new Thread(() -> {
            File apk = apkFile(latest);
            apk.getParentFile().mkdirs();
            if (apk.getParentFile().getUsableSpace() < latest.getApkSize()) {
                MAIN.post(() -> listener.onApkDownload(OnDownloadListener.CODE_DISK_NOT_ENOUGH, null));
                return;
            }
            MAIN.post(() -> listener.onApkDownload(OnDownloadListener.CODE_DOWNLOADING, null));
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(latest.getApkUrl()).openConnection();
                long total = latest.getApkSize();
                long done = 0;
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        if (sCancelled) {
                            throw new IOException("cancelled");
                        }
                        out.write(buffer, 0, n);
                        done += n;
                        final float progress = total > 0 ? Math.min(1f, (float) done / total) : 0f;
                        MAIN.post(() -> listener.onProgress(progress));
                    }
                } finally {
                    connection.disconnect();
                }
                if (total > 0 && done != total) {
                    MAIN.post(() -> listener.onApkDownload(OnDownloadListener.CODE_FILE_INCOMPLETE, null));
                    return;
                }
                sApk = apk;
                MAIN.post(() -> listener.onApkDownload(OnDownloadListener.CODE_SUCCESS, apk.getPath()));
            } catch (IOException e) {
                Log.w(TAG, "download failed: " + e);
                apk.delete();
                MAIN.post(() -> listener.onApkDownload(OnDownloadListener.CODE_FAILED, null));
            }
        }, "upgrade-download").start();
    }

    /** Stops a running download; it then reports CODE_FAILED. */
    public static void cancelDownload() {
        sCancelled = true;
    }

    /** Hands the downloaded apk to the system installer. */
    public static void install(OnInstallListener listener) {
        File apk = sApk;
        if (apk == null || !apk.exists()) {
            listener.onInstallResult(OnInstallListener.CODE_NO_FILE);
            return;
        }
        try {
            PackageInstaller installer = sContext.getPackageManager().getPackageInstaller();
            int id = installer.createSession(
                    new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL));
            try (PackageInstaller.Session session = installer.openSession(id)) {
                try (InputStream in = new FileInputStream(apk);
                     OutputStream out = session.openWrite(apk.getName(), 0, apk.length())) {
                    copy(in, out);
                    session.fsync(out);
                }
                Intent result = new Intent("com.vivo.upgrade.library.INSTALL_RESULT").setPackage(sContext.getPackageName());
                session.commit(PendingIntent.getBroadcast(sContext, id, result,
                        PendingIntent.FLAG_IMMUTABLE).getIntentSender());
            }
            listener.onInstallResult(OnInstallListener.CODE_STARTED);
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "install failed: " + e);
            listener.onInstallResult(OnInstallListener.CODE_FAILED);
        }
    }

    private static File apkFile(AppUpgradeInfo info) {
        return new File(new File(sContext.getFilesDir(), "upgrade"),
                info.getPackageName() + "_" + info.getNewVerName() + ".apk");
    }

    private static byte[] get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toByteArray();
        } finally {
            connection.disconnect();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }
}
