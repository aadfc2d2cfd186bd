/*
 * Error kinds that the ad-event and mediation listeners receive with a failure.
 */
package com.fendabex.adiscope;

public enum AdiscopeError {
    NETWORK_ERROR,
    INTERNAL_ERROR,
    SERVER_SETTING_ERROR,
    MEDIATION_ERROR
}
