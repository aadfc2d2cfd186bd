/*
 * getKey names the parameter, and getValue looks it up in an untyped map.
 */
package com.fendabex.adiscope.core.keys;

import java.util.Map;

/** Reads an SDK's identifying parameter from a parameter map. */
public interface KeyProvider {
    String getKey();

    String getValue(Map param);
}
