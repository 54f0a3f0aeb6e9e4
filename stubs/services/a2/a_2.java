// Stand-in for com.google.firebase.DataCollectionDefaultChange, the event type AnalyticsImpl
// subscribes to (used only as a class literal).
package a2;

public class a_2 {
}
