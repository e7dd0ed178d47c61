/*
 * Serializable holder for the four values of an update answer, each with a getter and setter. The
 * strings stay null and the force flag stays 0 until set, so an answer without that field reads as
 * an optional update.
 */
package ixlavik.dayun.app.androidn.domian;

import java.io.Serializable;

/**
 * The update server's answer (version.json): latest version, download URL, notes, and
 * isForceRenew (0 = optional).
 */
public class VersionDomain implements Serializable {

    private String appVersion;
    private String appurl;
    private String description;
    /**
     * Only 0 is described as optional; other values are left for callers to interpret.
     */
    private int isForceRenew;

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getAppurl() {
        return appurl;
    }

    public void setAppurl(String appurl) {
        this.appurl = appurl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getIsForceRenew() {
        return isForceRenew;
    }

    public void setIsForceRenew(int isForceRenew) {
        this.isForceRenew = isForceRenew;
    }
}
