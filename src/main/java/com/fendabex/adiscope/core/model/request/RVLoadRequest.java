/*
 * Adds no state to NetworkResponseData, so any code that takes the parent also accepts a load
 * request.
 */
package com.fendabex.adiscope.core.model.request;

import com.fendabex.adiscope.core.model.NetworkResponseData;

/** A load of one network's placement: the same pair that the network's responses carry. */
public class RVLoadRequest extends NetworkResponseData {
    public RVLoadRequest(String networkName, String placementId) {
        super(networkName, placementId);
    }
}
