package android.telephony;

import android.content.Context;

/**
 * Stand-in for the phone maker's factory of its telephony extension
 * (android.telephony.FtTelephonyAdapter).
 */
public final class FtTelephonyAdapter {
    private FtTelephonyAdapter() {
    }

    public static FtTelephony getFtTelephony(Context context) {
        return new FtTelephony(context);
    }
}
