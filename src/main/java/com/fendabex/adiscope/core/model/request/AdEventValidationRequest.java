/*
 * Immutable body of postRouletteValidation, sent under the field "request"; it has no getters, so
 * only its serialized form is read. mediaId is an int here, unlike the String media id of
 * AdiscopeService.sessionInit.
 */
package com.fendabex.adiscope.core.model.request;

public class AdEventValidationRequest {
    private final String userId;
    private final String unitId;
    private final int mediaId;
    private final String deviceInfo;
    private final String adid;
    private final String signature;
    private final String packageName;
    private final String timestamp;

    public AdEventValidationRequest(String userId, String unitId, int mediaId, String deviceInfo, String adid,
                                    String signature, String packageName, String timestamp) {
        this.userId = userId;
        this.unitId = unitId;
        this.mediaId = mediaId;
        this.deviceInfo = deviceInfo;
        this.adid = adid;
        this.signature = signature;
        this.packageName = packageName;
        this.timestamp = timestamp;
    }
}
