/*
 * Answer of AdiscopeService.sessionInit, read-only and without a constructor, so deserialization
 * fills the fields by name and any missing field stays false, 0 or null.
 */
package com.fendabex.adiscope.core.model;

public class SessionInit {
    private String sessionKey;
    private boolean useVideo;
    private boolean useRi;
    private int offerwallVersion;
    private int flag;
    private boolean childMedia;

    public String getSessionKey() {
        return sessionKey;
    }

    public boolean isUseVideo() {
        return useVideo;
    }

    public boolean isUseRi() {
        return useRi;
    }

    public int getOfferwallVersion() {
        return offerwallVersion;
    }

    public int getFlag() {
        return flag;
    }

    public boolean isChildMedia() {
        return childMedia;
    }
}
