package com.vivo.appstore.installserver;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the app-store install service SDK's creator of ApkInfo (ApkInfo.CREATOR): reads
 * back the path and the MD5 in the order ApkInfo.writeToParcel writes them.
 */
final class ApkInfoCreator implements Parcelable.Creator<ApkInfo> {

    @Override
    public ApkInfo createFromParcel(Parcel source) {
        ApkInfo info = new ApkInfo();
        info.setApkPath(source.readString());
        info.setApkMd5(source.readString());
        return info;
    }

    @Override
    public ApkInfo[] newArray(int size) {
        return new ApkInfo[size];
    }
}
