package com.fendabex.adiscope.core.keys;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry that maps SDK names to the {@link KeyProvider} that reads
 * their identifying parameter from a parameter map.
 */
public abstract class KeyRegistry {
    private static final Map<String, KeyProvider> registry;

    static {
        // Filled once in the static initializer and never changed after that.
        registry = new HashMap<>();

        // admanager has an adapter in AdapterRegistry but no key provider here.
        registry.put("admob", new UnitIdKey());
        registry.put("admobdf", new UnitIdKey());
        registry.put("chartboost", new LocationKey());
        registry.put("max", new PlacementIdKey());
        registry.put("pangle", new PlacementIdKey());
        registry.put("vungle", new PlacementIdKey());
    }

    /**
     * Returns the {@link KeyProvider} for the given SDK name,
     * or {@code null} if no provider is registered.
     */
    public static KeyProvider getProvider(String sdkName) {
        // Returns null for unregistered names and for a null sdkName.
        return registry.get(sdkName);
    }
}
