package com.vivo.childrenmode.plugin.lockpattern;

import android.content.Context;
import android.provider.Settings;

/**
 * Stand-in for the phone maker's system plugin over LockPatternChecker, which can't be had here.
 * As the phone's lock settings do, it compares the entered credential with the stored one, counts
 * the failed attempts in a row (Settings.Global "error_confirm_attempts", which the secret answers
 * reset) and after every fifth locks the check out for 30 seconds; while locked out nothing is
 * compared.
 */
public final class LockPatternCheckerCm {
    public static final String FAILED_ATTEMPTS_KEY = "error_confirm_attempts";
    public static final int FAILED_ATTEMPTS_BEFORE_TIMEOUT = 5;
    public static final int FAILED_ATTEMPT_TIMEOUT_MS = 30000;

    public interface OnCheckCallback {
        /** [timeoutMs]: the lock-out this failure started, 0 if none. */
        void onChecked(boolean matched, int timeoutMs);
    }

    private LockPatternCheckerCm() {
    }

    public static long getLockoutAttemptDeadline(LockPatternUtilsProxy utils, Context context) {
        return utils.getLockoutAttemptDeadline();
    }

    public static int getFailedAttempts(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), FAILED_ATTEMPTS_KEY, 0);
    }

    public static void checkCredential(LockPatternUtilsProxy utils, String credential, Context context,
            OnCheckCallback callback) {
        if (utils.getLockoutAttemptDeadline() > 0) {
            callback.onChecked(false, 0);
            return;
        }
        boolean matched = utils.matches(credential);
        int failed = matched ? 0 : getFailedAttempts(context) + 1;
        Settings.Global.putInt(context.getContentResolver(), FAILED_ATTEMPTS_KEY, failed);
        int timeout = 0;
        if (failed > 0 && failed % FAILED_ATTEMPTS_BEFORE_TIMEOUT == 0) {
            timeout = FAILED_ATTEMPT_TIMEOUT_MS;
            utils.setLockoutAttemptDeadline(timeout);
        }
        callback.onChecked(matched, timeout);
    }
}
