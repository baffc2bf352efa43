package com.vivo.childrenmode.manager;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.face.FaceManager;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

/**
 * Stand-in for the phone maker's face-unlock service as the app reaches it, which can't be had
 * here. This one goes to the framework's face service: whether the device has face hardware, whether
 * the user enrolled a face, and a face check whose answer comes back to a listener. A device
 * without face hardware has none of them (a face check there never answers).
 */
public class FaceUnlockManager {
    public interface FaceListener {
        void onFaceResult(boolean matched);
    }

    private static final FaceUnlockManager sInstance = new FaceUnlockManager();
    private CancellationSignal cancel;

    public static FaceUnlockManager getInstance() {
        return sInstance;
    }

    private static FaceManager faceManager(Context context) {
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_FACE)) {
            return null;
        }
        return context.getSystemService(FaceManager.class);
    }

    public boolean isSupported(Context context) {
        FaceManager fm = faceManager(context);
        return fm != null && fm.isHardwareDetected();
    }

    public boolean isEnrolled(Context context) {
        FaceManager fm = faceManager(context);
        return fm != null && fm.hasEnrolledTemplates(Process.myUserHandle().getIdentifier());
    }

    public void startAuth(Context context, final FaceListener listener) {
        FaceManager fm = faceManager(context);
        if (fm == null) {
            return;
        }
        stopAuth();
        cancel = new CancellationSignal();
        fm.authenticate(null, cancel, new FaceManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FaceManager.AuthenticationResult result) {
                listener.onFaceResult(true);
            }

            @Override
            public void onAuthenticationFailed() {
                listener.onFaceResult(false);
            }
        }, new Handler(Looper.getMainLooper()), Process.myUserHandle().getIdentifier());
    }

    public void stopAuth() {
        if (cancel != null) {
            cancel.cancel();
            cancel = null;
        }
    }
}
