// Stand-in for Firebase's AnalyticsConnector interface and its ConditionalUserProperty, which
// AnalyticsImpl implements.
package com.google.firebase.analytics.connector;

import android.os.Bundle;

import java.util.List;
import java.util.Map;

public interface AnalyticsConnector {
    Map<String, Object> getUserProperties(boolean includeInternal);

    void setConditionalUserProperty(ConditionalUserProperty property);

    int getMaxUserProperties(String origin);

    void clearConditionalUserProperty(String origin, String name, Bundle params);

    List<ConditionalUserProperty> getConditionalUserProperties(String origin, String namePrefix);

    class ConditionalUserProperty {
        public String origin;
        public String name;
        /**
         * A String here, where Firebase's ConditionalUserProperty.value is an Object.
         */
        public String value;
    }
}
