package com.vivo.childrenmode.plugin;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;

/**
 * Stand-in for the phone maker's fingerprint plugin, which can't be had here. The real one counts
 * the fingerprints enrolled on the phone, all of them (type 3) or only those the parent marked as
 * the child's (type 2). This one asks the framework's fingerprint service for the user's
 * fingerprints; stock Android keeps no child's fingerprints, so type 2 counts none. A device
 * without a fingerprint sensor has none of either.
 */
public class CmFingerprintManager {
    public static final int TYPE_KID = 2;
    public static final int TYPE_ALL = 3;
    private static CmFingerprintManager sInstance;
    private final Context context;

    private CmFingerprintManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized CmFingerprintManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CmFingerprintManager(context);
        }
        return sInstance;
    }

    public int getEnrolledFingerprints(int userId, int type) {
        if (type == TYPE_KID
                || !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)) {
            return 0;
        }
        FingerprintManager fm = context.getSystemService(FingerprintManager.class);
        return fm == null ? 0 : fm.getEnrolledFingerprints(userId).size();
    }
}
