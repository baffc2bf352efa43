/*
 * Holds an APK's file path and MD5 string and writes both to a Parcel so the pair can be passed
 * between processes; the path is written first and the MD5 second.
 */
package com.vivo.appstore.installserver;

import android.os.Parcel;
import android.os.Parcelable;

public class ApkInfo implements Parcelable {

    private String apkPath;
    private String apkMd5;

    public final String getApkPath() {
        return apkPath;
    }

    public final void setApkPath(String apkPath) {
        this.apkPath = apkPath;
    }

    public final void setApkMd5(String apkMd5) {
        this.apkMd5 = apkMd5;
    }

    /**
     * Android finds this static field by name when it rebuilds an ApkInfo from a Parcel.
     */
    public static final Creator CREATOR = new ApkInfoCreator();

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("ApkInfo==> ")
                .append("mApkPath: ")
                .append(apkPath)
                .append(" mApkMd5: ")
                .append(apkMd5);
        return buffer.toString();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Whatever reads this parcel back must take the two strings in this same order.
        dest.writeString(apkPath);
        dest.writeString(apkMd5);
    }
}
