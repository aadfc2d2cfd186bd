/*
 * CoreManager calls onFinish with the result of the session init.
 */
package com.fendabex.adiscope.listener;

public interface AdiscopeInitializeListener {
    void onFinish(boolean isSuccess);
}
