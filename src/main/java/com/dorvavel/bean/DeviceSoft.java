/*
 * Holds a device's serial and version strings; each getter returns a fixed default when its field
 * is null.
 */
package com.dorvavel.bean;

public class DeviceSoft {
    private String serical;
    private String version;

    public String getSerical() {
        // Only null triggers the default; an empty string is returned as is.
        return serical == null ? "1.0.0.0" : serical;
    }

    public String getVersion() {
        return version == null ? "1.0.0" : version;
    }

    public void setSerical(String serical) {
        this.serical = serical;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
