/*
 * Declarative HTTP API for the SDK's server: each method only describes a POST, and callers run
 * the returned Executor, for example through SessionManager.executeWithAuthRetry. A Void result
 * means only success or failure matters.
 */
package com.fendabex.adiscope.core.network;

import com.fendabex.adiscope.core.model.SessionInit;
import com.fendabex.adiscope.core.model.request.AnalyticsReport;
import com.fendabex.adiscope.util.nrest.Executor;
import com.fendabex.adiscope.util.nrest.NRest.Field;
import com.fendabex.adiscope.util.nrest.NRest.POST;

public interface AdiscopeService {
    /**
     * timestamp and signature are sent along with the media id and the device ids; the secret
     * itself is never a parameter.
     */
    @POST("/v1/session/init")
    Executor<SessionInit> sessionInit(@Field("mediaId") String mediaId, @Field("udid") String udid, @Field("adid") String adid,
                                      @Field("timestamp") String timestamp, @Field("signature") String signature,
                                      @Field("packageName") String packageName);

    @POST("/v1/report")
    Executor<Void> postAnalyticsReport(@Field("report") AnalyticsReport report);

    /**
     * name is used both in the path placeholder and as a field.
     */
    @POST("/v1/report/{name}")
    Executor<Void> postSeparateReport(@Field("name") String name, @Field("report") AnalyticsReport report);

    @POST("/v1/reward")
    Executor<Void> postRequestReward(@Field("unitId") String unitId, @Field("sdkName") String sdkName, @Field("sdkReward") String sdkReward,
                                     @Field("sdkCurrency") String sdkCurrency, @Field("eventType") String eventType,
                                     @Field("sdkTransactionId") String sdkTransactionId, @Field("unknownReward") String unknownReward);

    /**
     * Same endpoint as the overload above, plus a filtered flag; Java picks the overload by the
     * number of arguments.
     */
    @POST("/v1/reward")
    Executor<Void> postRequestReward(@Field("unitId") String unitId, @Field("sdkName") String sdkName, @Field("sdkReward") String sdkReward,
                                     @Field("sdkCurrency") String sdkCurrency, @Field("eventType") String eventType,
                                     @Field("sdkTransactionId") String sdkTransactionId, @Field("unknownReward") String unknownReward,
                                     @Field("filtered") boolean filtered);

    @POST("/v1/unit/load")
    Executor<Void> loadUnit(@Field("unitId") String unitId);
}
