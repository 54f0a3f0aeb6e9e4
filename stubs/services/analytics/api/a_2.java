// Stand-in for Firebase's AnalyticsConnector interface, under the letters AnalyticsImpl implements:
// a = getUserProperties, b = setConditionalUserProperty, c = getMaxUserProperties,
// d = getConditionalUserProperties; a_3 = ConditionalUserProperty.
package analytics.api;

import android.os.Bundle;

import java.util.List;
import java.util.Map;

public interface a_2 {
    Map<String, Object> a(boolean includeInternal);

    void b(a_3 property);

    int c(String origin);

    void clearConditionalUserProperty(String origin, String name, Bundle params);

    List<a_3> d(String origin, String namePrefix);

    class a_3 {
        public String origin;
        public String name;
        public String value;
    }
}
