package analytics.api;

import a2.c_2;

import android.content.Context;
import android.os.Bundle;

import analytics.api.a_2;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.measurement.zzbs;
import com.google.android.gms.measurement.api.AppMeasurementSdk;

import j2.d_2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One process-wide instance wraps AppMeasurementSdk behind a_2.
 */
public class AnalyticsImpl implements a_2 {

   /**
    * Volatile so the double-checked lazy creation in getInstance publishes a fully built instance.
    */
   private static volatile a_2 instance;

   final Map cache;

   final AppMeasurementSdk sdk;


   AnalyticsImpl(AppMeasurementSdk sdk) {
      Preconditions.checkNotNull(sdk);
      this.sdk = sdk;
      this.cache = new ConcurrentHashMap();
   }

   /**
    * Only the first call builds the instance. Later calls return it and ignore their arguments,
    * though they still null-check them.
    */
   public static a_2 getInstance(c_2 app, Context context, d_2 subscriber) {
      Preconditions.checkNotNull(app);
      Preconditions.checkNotNull(context);
      Preconditions.checkNotNull(subscriber);
      Preconditions.checkNotNull(context.getApplicationContext());
      if(instance == null) {
         synchronized(AnalyticsImpl.class) {
            if(instance == null) {
               Bundle bundle = new Bundle(1);
               // dataCollectionDefaultEnabled is only set in the bundle when app.q() is true.
               if(app.q()) {
                  subscriber.a(a2.a_2.class, Runnable::run, event -> {
                     throw null;
                  });
                  bundle.putBoolean("dataCollectionDefaultEnabled", app.p());
               }

               instance = new AnalyticsImpl(zzbs.zza(context, (String)null, (String)null, (String)null, bundle).zzb());
            }
         }
      }

      return instance;
   }

   @Override
   public Map a(boolean includeInternal) {
      return this.sdk.getUserProperties((String)null, (String)null, includeInternal);
   }

   @Override
   public void b(a_2.a_3 property) {

      // Properties rejected by d2.a_2.d are dropped without notice.
      if(!d2.a_2.d(property)) {
         return;
      }

      this.sdk.setConditionalUserProperty(d2.a_2.f(property));
   }

   @Override
   public int c(String origin) {
      return this.sdk.getMaxUserProperties(origin);
   }


   @Override
   public void clearConditionalUserProperty(String origin, String name, Bundle params) {
      // A null name skips the check and goes straight to the sdk.
      if(name != null && !d2.a_2.b(name, params)) {
         return;
      }

      this.sdk.clearConditionalUserProperty(origin, name, params);
   }

   @Override
   public List d(String origin, String namePrefix) {
      List bundles = this.sdk.getConditionalUserProperties(origin, namePrefix);
      // Each bundle is converted by d2.a_2.g, keeping the sdk's order.
      ArrayList properties = new ArrayList(bundles.size());
      Iterator iterator = bundles.iterator();

      while(iterator.hasNext()) {
         properties.add(d2.a_2.g((Bundle)iterator.next()));
      }

      return properties;
   }
}
