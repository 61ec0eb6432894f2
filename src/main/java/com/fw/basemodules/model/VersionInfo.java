/*
 * Reads the server's version entry into plain fields with JSONObject's opt getters.
 */
package com.fw.basemodules.model;

import org.json.JSONObject;

/** The newest version that the server offers. */
public final class VersionInfo {
    public String downloadUrl;
    public int versionCode;
    public String versionName;
    public String size;
    public String updateTime;
    public String whatsNew;
    public boolean forceInstall;

    public static VersionInfo fromJson(JSONObject json) {
        VersionInfo info = new VersionInfo();
        // A missing key gives "" for the strings, 0 for versionCode and false for forceInstall. A
        // numeric string such as "12" for versionCode is coerced to 12.
        info.downloadUrl = json.optString("downloadUrl");
        info.versionCode = json.optInt("versionCode");
        info.versionName = json.optString("versionName");
        info.size = json.optString("size");
        info.updateTime = json.optString("updateTime");
        info.whatsNew = json.optString("whatsNew");
        info.forceInstall = json.optBoolean("forceInstall");
        return info;
    }
}
