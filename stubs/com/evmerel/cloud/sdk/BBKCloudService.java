package com.evmerel.cloud.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the phone maker's cloud-backup SDK service (com.evmerel.cloud.sdk.BBKCloudService),
 * which can't be had. The cloud app binds it and asks an app for its data (a()) or hands data back
 * to restore (a(CloudDataInfo)); here the caller (a test or a run) calls those two directly.
 */
public abstract class BBKCloudService extends Service {

    /** The app's data to back up; null when the app gives none. */
    public abstract CloudDataInfo a();

    /** Restores the data of an earlier backup; false when refused or unreadable. */
    public abstract boolean a(CloudDataInfo cloudDataInfo);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
