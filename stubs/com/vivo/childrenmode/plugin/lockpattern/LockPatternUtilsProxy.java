package com.vivo.childrenmode.plugin.lockpattern;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Stand-in for the phone maker's system plugin over the lock settings (LockPatternUtils), which
 * can't be had here. The real one reads the phone's lock-screen credential, its type and the
 * lock-out deadline from the system. This one keeps them on the device in its own preferences:
 * the credential only as a salted hash, its type as the style the phone's keyguard shows it in
 * (1 pattern, 2 mixed, 3 PIN, 6 text). There is none until one is stored (the phone's settings
 * do that; here a test or a run calls {@link #saveLockCredential}).
 */
public class LockPatternUtilsProxy {
    public static final int STYLE_NONE = 0;
    private static final String PREFS = "lock_settings";
    private final SharedPreferences prefs;

    public LockPatternUtilsProxy(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void saveLockCredential(String credential, int style) {
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        String s = Base64.encodeToString(salt, Base64.NO_WRAP);
        prefs.edit().putString("salt", s).putString("hash", hash(s, credential))
                .putInt("style", style).commit();
    }

    /** The style of the stored credential, or {@link #STYLE_NONE}. */
    public int getKeyguardStyle() {
        return prefs.getString("hash", null) == null ? STYLE_NONE : prefs.getInt("style", STYLE_NONE);
    }

    boolean matches(String credential) {
        String stored = prefs.getString("hash", null);
        return stored != null && credential != null
                && MessageDigest.isEqual(stored.getBytes(StandardCharsets.UTF_8),
                        hash(prefs.getString("salt", ""), credential).getBytes(StandardCharsets.UTF_8));
    }

    /** Sets the lock-out to end [timeoutMs] from now; returns the deadline (elapsed realtime). */
    public long setLockoutAttemptDeadline(long timeoutMs) {
        long deadline = SystemClock.elapsedRealtime() + timeoutMs;
        prefs.edit().putLong("deadline", deadline).putLong("timeout", timeoutMs).commit();
        return deadline;
    }

    /** The lock-out deadline, or 0 when none holds (also after a restart reset the clock). */
    public long getLockoutAttemptDeadline() {
        long deadline = prefs.getLong("deadline", 0);
        long now = SystemClock.elapsedRealtime();
        if (deadline < now || deadline > now + prefs.getLong("timeout", 0)) {
            return 0;
        }
        return deadline;
    }

    private static String hash(String salt, String credential) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(salt.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(md.digest(credential.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
