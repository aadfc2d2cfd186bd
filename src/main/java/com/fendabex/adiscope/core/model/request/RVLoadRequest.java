package com.fendabex.adiscope.core.model.request;

public class RVLoadRequest {
    private final String networkName;
    private final String placementId;

    public RVLoadRequest(String networkName, String placementId) {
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
