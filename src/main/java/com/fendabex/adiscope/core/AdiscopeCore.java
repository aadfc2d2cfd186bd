/*
 * Process-wide singleton holding one flag, reloadSuppressed, which is volatile so a write on one
 * thread is seen by readers on other threads without locking.
 */
package com.fendabex.adiscope.core;

public class AdiscopeCore {
    private static final AdiscopeCore instance = new AdiscopeCore();

    private volatile boolean reloadSuppressed;

    public static AdiscopeCore getInstance() {
        return instance;
    }

    public boolean isReloadSuppressed() {
        return reloadSuppressed;
    }

    public void setReloadSuppressed(boolean reloadSuppressed) {
        this.reloadSuppressed = reloadSuppressed;
    }
}
