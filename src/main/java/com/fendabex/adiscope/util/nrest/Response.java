/*
 * Holds one HTTP outcome: the status code, the converted body on success, and the raw text on
 * failure. Executor sets at most one of body and errorBody.
 */
package com.fendabex.adiscope.util.nrest;

public class Response<T> {
    private final int code;
    private final T body;
    private final String errorBody;

    Response(int code, T body, String errorBody) {
        this.code = code;
        this.body = body;
        this.errorBody = errorBody;
    }

    public boolean isSuccessful() {
        return isSuccessful(code);
    }

    /**
     * Only 200 to 299 count as success, so 204 passes while 301 and 409 fail.
     */
    static boolean isSuccessful(int code) {
        return code >= 200 && code < 300;
    }

    public int code() {
        return code;
    }

    public T body() {
        return body;
    }

    public String errorBody() {
        return errorBody;
    }
}
