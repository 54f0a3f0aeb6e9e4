// Stand-in for the Firebase analytics connector's helpers, under the letters AnalyticsImpl calls:
// d = is the property acceptable, f = property to Bundle, g = Bundle to property, b = is the name
// usable. The Bundle keys are the ones the AppMeasurementSdk stand-in reads.
package d2;

import android.os.Bundle;

import com.google.firebase.analytics.connector.AnalyticsConnector.ConditionalUserProperty;

public abstract class a_2 {
    public static boolean d(ConditionalUserProperty property) {
        return property != null && property.origin != null && !property.origin.isEmpty() && b(property.name, null);
    }

    public static Bundle f(ConditionalUserProperty property) {
        Bundle bundle = new Bundle();
        bundle.putString("origin", property.origin);
        bundle.putString("name", property.name);
        bundle.putString("value", property.value);
        return bundle;
    }

    public static ConditionalUserProperty g(Bundle bundle) {
        ConditionalUserProperty property = new ConditionalUserProperty();
        property.origin = bundle.getString("origin");
        property.name = bundle.getString("name");
        property.value = bundle.getString("value");
        return property;
    }

    public static boolean b(String name, Bundle params) {
        return name != null && !name.isEmpty();
    }
}
