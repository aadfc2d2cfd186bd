/*
 * Declarative HTTP API for ad events: one POST sends the validation request and answers with
 * AdEventInfo, and it is run later through the returned Executor.
 */
package com.fendabex.adiscope.core.network;

import com.fendabex.adiscope.core.model.AdEventInfo;
import com.fendabex.adiscope.core.model.request.AdEventValidationRequest;
import com.fendabex.adiscope.util.nrest.Executor;
import com.fendabex.adiscope.util.nrest.NRest.Field;
import com.fendabex.adiscope.util.nrest.NRest.POST;

public interface AdEventService {
    @POST("/v1/roulette/validation")
    Executor<AdEventInfo> postRouletteValidation(@Field("request") AdEventValidationRequest request);
}
