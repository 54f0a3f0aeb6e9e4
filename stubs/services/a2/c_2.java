// Stand-in for com.google.firebase.FirebaseApp (Firebase is not available here), under the letters
// AnalyticsImpl calls: q() = isDefaultApp, p() = isDataCollectionDefaultEnabled.
package a2;

public class c_2 {
    private final boolean defaultApp;
    private final boolean dataCollectionDefaultEnabled;

    public c_2(boolean defaultApp, boolean dataCollectionDefaultEnabled) {
        this.defaultApp = defaultApp;
        this.dataCollectionDefaultEnabled = dataCollectionDefaultEnabled;
    }

    public boolean q() {
        return defaultApp;
    }

    public boolean p() {
        return dataCollectionDefaultEnabled;
    }
}
