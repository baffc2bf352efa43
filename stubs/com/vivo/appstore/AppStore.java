package com.vivo.appstore;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the phone's app store (another app on the phone, which can't be had): its page for
 * one app and its install service. Each request is recorded (requests()); one that asks to
 * download installs the app and, when done, reports it as the system does: the package (with a
 * launcher activity under the store's title for it) is registered with the phone's package
 * manager, which under Robolectric is the host's ShadowPackageManager, and ACTION_PACKAGE_ADDED is
 * broadcast.
 */
public final class AppStore {
    private static final String TAG = "AppStore";
    private static final List<Request> REQUESTS = new ArrayList<>();

    public static final class Request {
        public final String packageName;
        public final boolean download;
        public final String params;

        Request(String packageName, boolean download, String params) {
            this.packageName = packageName;
            this.download = download;
            this.params = params;
        }
    }

    private AppStore() {
    }

    /** The requests the store got, oldest first. */
    public static synchronized List<Request> requests() {
        return new ArrayList<>(REQUESTS);
    }

    /** Shows the app's page; with download the store installs it. */
    public static void openDetail(Context context, String packageName, String title, boolean download, String params) {
        synchronized (AppStore.class) {
            REQUESTS.add(new Request(packageName, download, params));
        }
        Log.i(TAG, "detail of " + packageName + " download=" + download + " " + params);
        if (download) {
            Context app = context.getApplicationContext();
            new Handler(Looper.getMainLooper()).post(() -> install(app, packageName, title));
        }
    }

    private static void install(Context context, String packageName, String title) {
        PackageManager pm = context.getPackageManager();
        try {
            Object phone = Class.forName("org.robolectric.Shadows").getMethod("shadowOf", PackageManager.class).invoke(null, pm);
            PackageInfo info = new PackageInfo();
            info.packageName = packageName;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = packageName;
            info.applicationInfo.nonLocalizedLabel = title;
            phone.getClass().getMethod("installPackage", PackageInfo.class).invoke(phone, info);
            ComponentName main = new ComponentName(packageName, packageName + ".MainActivity");
            phone.getClass().getMethod("addActivityIfNotPresent", ComponentName.class).invoke(phone, main);
            IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
            launcher.addCategory(Intent.CATEGORY_LAUNCHER);
            phone.getClass().getMethod("addIntentFilterForActivity", ComponentName.class, IntentFilter.class)
                    .invoke(phone, main, launcher);
        } catch (ReflectiveOperationException e) {
            Log.w(TAG, "install of " + packageName + " failed: " + e);
            return;
        }
        Log.i(TAG, "installed " + packageName);
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
    }
}
