/*
 * Sends a reward request for an ad unit through the default adiscope service and runs it with the
 * session's auth-retry wrapper. It then turns the outcome into an onSuccess or onFailure call on
 * the given adapter.
 */
package com.fendabex.adiscope.core.reward;

import com.fendabex.adiscope.core.network.NetworkErrors;
import com.fendabex.adiscope.core.session.SessionManager;
import com.fendabex.adiscope.maltese.NetworkCallbackAdapter;
import com.fendabex.adiscope.util.nrest.Callback;
import com.fendabex.adiscope.util.nrest.Executor;
import com.fendabex.adiscope.util.nrest.Response;

/**
 * Utility class for sending reward requests to the adiscope backend
 * and reporting the outcome to a {@link NetworkCallbackAdapter}.
 */
public class NetworkCallbackHandler {
    public static void sendRewardRequest(String unitId, String sdkName, String sdkReward, String sdkCurrency,
                                         String eventType, String sdkTransactionId, String unknownReward, boolean useFiltered, NetworkCallbackAdapter callbackAdapter) {
        try {
            Executor<Void> call;

            // useFiltered picks the overload that takes a trailing true flag; otherwise the
            // overload without that flag is used.
            if (useFiltered) {
                call = SessionManager.getDefaultAdiscopeService().postRequestReward(unitId, sdkName, sdkReward, sdkCurrency, eventType, sdkTransactionId, unknownReward, true);
            } else {
                call = SessionManager.getDefaultAdiscopeService().postRequestReward(unitId, sdkName, sdkReward, sdkCurrency, eventType, sdkTransactionId, unknownReward);
            }

            SessionManager.getInstance().executeWithAuthRetry(call, new Callback() {
                @Override
                public void onResponse(Executor call, Response response) {
                    // An unsuccessful response passes its status code through, e.g. code 404 gives
                    // onFailure(404, "HTTP error: 404").
                    if (response.isSuccessful()) {
                        callbackAdapter.onSuccess();
                    } else {
                        callbackAdapter.onFailure(response.code(), "HTTP error: " + response.code());
                    }
                }

                @Override
                public void onFailure(Executor call, Throwable t) {
                    // Connection failures are reported as code 500 and any other throwable as -1,
                    // so callers can tell a lost connection apart.
                    if(NetworkErrors.instance.isConnectionFailure(t)) {
                        callbackAdapter.onFailure(500, "onFailure (failed to internet connect): " + t.getMessage());
                    } else {
                        callbackAdapter.onFailure(-1, "onFailure: " + t.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while building or dispatching the call are reported as -1, the
            // same code used for a non-connection failure.
            callbackAdapter.onFailure(-1, "Exception: " + e.getMessage());
        }
    }
}
