/*
 * Callbacks for one ad event, each keyed by unit id; a failure also carries an AdiscopeError.
 */
package com.fendabex.adiscope.adevent;

import com.fendabex.adiscope.AdiscopeError;

public interface AdEventListener {
    void onAdEventOpened(String unitId);

    void onAdEventClosed(String unitId);

    void onAdEventFailedToShow(String unitId, AdiscopeError code);
}
