/*
 * Builds one process-wide AnalyticsConnector on top of an AppMeasurementSdk and forwards connector
 * calls to it. getInstance creates the instance lazily under a class lock. The app, context and
 * subscriber of the first call that gets past the null checks decide how the instance is set up,
 * and later calls only have their arguments checked. Conditional user properties pass through the
 * d2.a_2 helpers on their way in and out, and calls whose check fails never reach the SDK.
 */
package analytics.api;

import com.google.firebase.DataCollectionDefaultChange;
import com.google.firebase.FirebaseApp;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.connector.AnalyticsConnector;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.measurement.zzbs;
import com.google.android.gms.measurement.api.AppMeasurementSdk;

import com.google.firebase.events.Subscriber;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One process-wide instance wraps AppMeasurementSdk behind AnalyticsConnector.
 */
public class AnalyticsImpl implements AnalyticsConnector {

   /**
    * Volatile so that the unlocked first null check in getInstance sees a fully built instance
    * published by another thread.
    */
   private static volatile AnalyticsConnector instance;

   final Map cache;

   final AppMeasurementSdk sdk;


   /**
    * Package-private, so callers outside the package reach the shared instance through
    * getInstance. A null sdk fails the precondition check.
    */
   AnalyticsImpl(AppMeasurementSdk sdk) {
      Preconditions.checkNotNull(sdk);
      this.sdk = sdk;
      this.cache = new ConcurrentHashMap();
   }

   public static AnalyticsConnector getInstance(FirebaseApp app, Context context, Subscriber subscriber) {
      Preconditions.checkNotNull(app);
      Preconditions.checkNotNull(context);
      Preconditions.checkNotNull(subscriber);
      Preconditions.checkNotNull(context.getApplicationContext());
      // Double-checked locking: the outer test skips the lock once an instance exists. The inner
      // test stops two threads that both saw null from each building an instance.
      if(instance == null) {
         synchronized(AnalyticsImpl.class) {
            if(instance == null) {
               // Capacity of one, as at most the data-collection flag is stored in it.
               Bundle bundle = new Bundle(1);
               // dataCollectionDefaultEnabled is only set in the bundle when app.isDefaultApp() is
               // true.
               if(app.isDefaultApp()) {
                  // Runnable::run as the executor means the handler runs on whichever thread
                  // publishes the change.
                  subscriber.subscribe(DataCollectionDefaultChange.class, Runnable::run, event -> {
                     throw null;
                  });
                  bundle.putBoolean("dataCollectionDefaultEnabled", app.isDataCollectionDefaultEnabled());
               }

               // All three string arguments are null, so the bundle is the only per-app setting
               // passed on.
               instance = new AnalyticsImpl(zzbs.zza(context, (String)null, (String)null, (String)null, bundle).zzb());
            }
         }
      }

      return instance;
   }

   @Override
   public Map getUserProperties(boolean includeInternal) {
      // Null origin and name prefix are passed, and includeInternal is forwarded unchanged.
      return this.sdk.getUserProperties((String)null, (String)null, includeInternal);
   }

   @Override
   public void setConditionalUserProperty(AnalyticsConnector.ConditionalUserProperty property) {

      // A property that fails this check is dropped without any error reaching the caller.
      if(!d2.a_2.d(property)) {
         return;
      }

      this.sdk.setConditionalUserProperty(d2.a_2.f(property));
   }

   @Override
   public int getMaxUserProperties(String origin) {
      return this.sdk.getMaxUserProperties(origin);
   }


   @Override
   public void clearConditionalUserProperty(String origin, String name, Bundle params) {
      // A null name bypasses the check and goes to the SDK as is.
      if(name != null && !d2.a_2.b(name, params)) {
         return;
      }

      this.sdk.clearConditionalUserProperty(origin, name, params);
   }

   @Override
   public List getConditionalUserProperties(String origin, String namePrefix) {
      List bundles = this.sdk.getConditionalUserProperties(origin, namePrefix);
      // Sized to the SDK result so the list never grows while each bundle is converted in order.
      ArrayList properties = new ArrayList(bundles.size());
      Iterator iterator = bundles.iterator();

      while(iterator.hasNext()) {
         properties.add(d2.a_2.g((Bundle)iterator.next()));
      }

      return properties;
   }
}
