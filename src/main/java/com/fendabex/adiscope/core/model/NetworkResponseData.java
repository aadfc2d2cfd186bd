/*
 * Immutable pair naming the network and placement that an event concerns; either part may be null,
 * as AdLoader passes a null network name.
 */
package com.fendabex.adiscope.core.model;

public class NetworkResponseData {
    private final String networkName;
    private final String placementId;

    public NetworkResponseData(String networkName, String placementId) {
        this.networkName = networkName;
        this.placementId = placementId;
    }

    public String getNetworkName() {
        return networkName;
    }

    public String getPlacementId() {
        return placementId;
    }
}
