// Stand-in for com.google.android.gms.measurement.api.AppMeasurementSdk (Play Services is not
// available here): keeps conditional user properties (Bundles with "origin", "name", "value") in
// memory; nothing is sent anywhere.
package com.google.android.gms.measurement.api;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppMeasurementSdk {
    private static final int MAX_USER_PROPERTIES = 25;

    private final List<Bundle> properties = new ArrayList<>();

    /**
     * Name to value of the stored properties; names starting with "_" are internal.
     */
    public synchronized Map<String, Object> getUserProperties(String origin, String name, boolean includeInternal) {
        Map<String, Object> result = new HashMap<>();
        for (Bundle property : properties) {
            String propertyName = property.getString("name");
            if (matches(property, origin, name, false) && (includeInternal || !propertyName.startsWith("_"))) {
                result.put(propertyName, property.getString("value"));
            }
        }
        return result;
    }

    /**
     * Replaces a property of the same origin and name; a new one is dropped once its origin has the
     * maximum number.
     */
    public synchronized void setConditionalUserProperty(Bundle property) {
        String origin = property.getString("origin");
        properties.removeIf(p -> matches(p, origin, property.getString("name"), false));
        int count = 0;
        for (Bundle p : properties) {
            if (matches(p, origin, null, false)) {
                count++;
            }
        }
        if (count < getMaxUserProperties(origin)) {
            properties.add(new Bundle(property));
        }
    }

    public int getMaxUserProperties(String origin) {
        return MAX_USER_PROPERTIES;
    }

    /**
     * A null name clears every property of the origin.
     */
    public synchronized void clearConditionalUserProperty(String origin, String name, Bundle params) {
        properties.removeIf(p -> matches(p, origin, name, false));
    }

    public synchronized List<Bundle> getConditionalUserProperties(String origin, String namePrefix) {
        List<Bundle> result = new ArrayList<>();
        for (Bundle property : properties) {
            if (matches(property, origin, namePrefix, true)) {
                result.add(new Bundle(property));
            }
        }
        return result;
    }

    // A null origin or name matches every property.
    private static boolean matches(Bundle property, String origin, String name, boolean prefix) {
        String propertyName = property.getString("name");
        return (origin == null || origin.equals(property.getString("origin")))
                && (name == null || (prefix ? propertyName.startsWith(name) : name.equals(propertyName)));
    }
}
