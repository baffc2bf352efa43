package com.evmerel.account.base;

import android.content.Context;

/**
 * Stand-in for the sign-in SDK's account manager (com.evmerel.account.base). There is no account
 * server: it answers with the one local test account in {@link TestAccount}. That account is signed
 * in from the start; {@link #setLogin} signs it out or in again. While signed out every account
 * value is null.
 */
public final class BBKAccountManager {
    private static BBKAccountManager sInstance;
    private static volatile boolean sLogin = true;

    private BBKAccountManager() {
    }

    public static synchronized BBKAccountManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new BBKAccountManager();
        }
        return sInstance;
    }

    /** Signs the test account in (true) or out (false). */
    public static void setLogin(boolean login) {
        sLogin = login;
    }

    public boolean isLogin() {
        return sLogin;
    }

    public String getOpenId() {
        return sLogin ? TestAccount.OPENID : null;
    }

    public String getUserName() {
        return sLogin ? TestAccount.NAME : null;
    }

    public String getToken() {
        return sLogin ? TestAccount.TOKEN : null;
    }

    /** The account's id number. */
    public String getUuid() {
        return sLogin ? TestAccount.UUID : null;
    }

    /** The account's phone number; with masked the four digits before the last four are hidden. */
    public String getPhonenum(boolean masked) {
        if (!sLogin) {
            return null;
        }
        String phone = TestAccount.PHONE;
        if (!masked) {
            return phone;
        }
        return phone.substring(0, phone.length() - 8) + "****" + phone.substring(phone.length() - 4);
    }
}
