/*
 * Success or failure callback; a failure carries an integer code and a message.
 */
package com.fendabex.adiscope.maltese;

public interface NetworkCallbackAdapter {
    void onSuccess();

    void onFailure(int code, String message);
}
