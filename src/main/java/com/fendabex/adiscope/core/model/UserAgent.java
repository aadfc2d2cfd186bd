/*
 * Built by Utils.getUserAgent from Build values, the package name and the SDK version; it has no
 * getters, so only the field names that become JSON keys matter.
 */
package com.fendabex.adiscope.core.model;

/** Sent as JSON in the user-agent header. */
public class UserAgent {
    private final String model;
    private final String osVersion;
    private final String packageName;
    private final String sdkVersion;

    public UserAgent(String model, String osVersion, String packageName, String sdkVersion) {
        this.model = model;
        this.osVersion = osVersion;
        this.packageName = packageName;
        this.sdkVersion = sdkVersion;
    }
}
