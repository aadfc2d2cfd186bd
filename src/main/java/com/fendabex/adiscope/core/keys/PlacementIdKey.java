/*
 * Reads the placement_id entry from a parameter map; KeyRegistry uses it for max, pangle and
 * vungle.
 */
package com.fendabex.adiscope.core.keys;

import java.util.Map;

public class PlacementIdKey implements KeyProvider {
    @Override
    public String getKey() {
        return "placement_id";
    }

    @Override
    public String getValue(Map param) {
        return (String) param.get(getKey());
    }
}
