/*
 * Read-only answer of postRouletteValidation; with no setters or constructor, deserialization
 * fills its private fields, and missing ones stay 0, false or null, so data may be null.
 */
package com.fendabex.adiscope.core.model;

public class AdEventInfo {
    private int resultCode;
    private Data data;

    public int getResultCode() {
        return resultCode;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private boolean valid;
        private String sessionId;
        private String rvUnitId;
        private String landingUrl;

        public boolean isValid() {
            return valid;
        }

        public String getSessionId() {
            return sessionId;
        }

        public String getRvUnitId() {
            return rvUnitId;
        }

        public String getLandingUrl() {
            return landingUrl;
        }
    }
}
