/*
 * Sorts throwables by type: subclasses of the three exceptions also count as connection failures,
 * while any other throwable, or null, gives false.
 */
package com.fendabex.adiscope.core.network;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class NetworkErrors {
    public static final NetworkErrors instance = new NetworkErrors();

    /** True when the server could not be reached: connect, unknown-host and timeout failures. */
    public boolean isConnectionFailure(Throwable t) {
        return t instanceof ConnectException || t instanceof UnknownHostException || t instanceof SocketTimeoutException;
    }
}
