package android.telephony;

import android.content.Context;

/**
 * Stand-in for the phone maker's telephony extension (android.telephony.FtTelephony), its API for
 * the SIM slots and their data; here it holds the stock TelephonyManager.
 */
public class FtTelephony {
    private final TelephonyManager mTelephonyManager;

    FtTelephony(Context context) {
        mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
