/*
 * Only a namespace for onInitListener, which reports whether an SDK init succeeded.
 */
package com.fendabex.adiscope.mediation;

public interface MediationEventForwardInterface {
    interface onInitListener {
        void onResultInit(boolean isSuccess);
    }
}
