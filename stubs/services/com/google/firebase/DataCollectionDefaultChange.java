// Stand-in for com.google.firebase.DataCollectionDefaultChange, the event type AnalyticsImpl
// subscribes to (used only as a class literal).
package com.google.firebase;

public class DataCollectionDefaultChange {
}
