/*
 * Constants only: code that reads a failure's extras compares the stored int with these two
 * values.
 */
package com.fendabex.adiscope;

/** The "result" a network adapter puts in a failure's extras. */
public class AdiscopeNetworkResult {
    public static final int RESULT_NO_FILL = 1;
    public static final int RESULT_COMMON_FAIL = 2;
}
