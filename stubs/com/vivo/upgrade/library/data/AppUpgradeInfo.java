package com.vivo.upgrade.library.data;

/**
 * Stand-in for the upgrade SDK's version record (com.vivo.upgrade.library.data.AppUpgradeInfo):
 * the newest version the upgrade server lists. The field names are the JSON keys the server
 * sends, so Gson reads and writes it as is.
 */
public class AppUpgradeInfo {
    private String packageName;
    private int newVerCode;
    private String newVerName;
    private String updateContent;
    /** Size of the apk in bytes. */
    private long apkSize;
    private String apkUrl;
    /** The app may not be used without this version. */
    private boolean forceUpgrade;

    public AppUpgradeInfo() {
    }

    public AppUpgradeInfo(String packageName, int newVerCode, String newVerName, String updateContent,
            long apkSize, String apkUrl, boolean forceUpgrade) {
        this.packageName = packageName;
        this.newVerCode = newVerCode;
        this.newVerName = newVerName;
        this.updateContent = updateContent;
        this.apkSize = apkSize;
        this.apkUrl = apkUrl;
        this.forceUpgrade = forceUpgrade;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getNewVerCode() {
        return newVerCode;
    }

    public String getNewVerName() {
        return newVerName;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    public long getApkSize() {
        return apkSize;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public boolean isForceUpgrade() {
        return forceUpgrade;
    }
}
