// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfig (Firebase Remote Config), with
// only the members the app calls. There is no Remote Config server here: fetch fails unless a test
// or the start has handed it values (serveForTest), and getString answers from the activated
// values, else from the defaults given to setDefaultsAsync.
package com.google.firebase.remoteconfig;

import android.app.AppGlobals;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;

    /**
     * What a server would send; null (no server) makes every fetch fail.
     */
    private static Map<String, String> serverValues;

    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> fetched = new HashMap<>();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        // The settings are ignored and the task always succeeds.
        return new Task<Void>(true);
    }

    /**
     * Reads the app's XML resource, a defaultsMap of entry elements each holding a key and a value,
     * and keeps its pairs as the defaults. The task is already finished when this returns.
     */
    public Task<Void> setDefaultsAsync(int resourceId) {
        Map<String, String> read = new HashMap<>();
        XmlResourceParser parser = AppGlobals.getInitialApplication().getResources().getXml(resourceId);
        try {
            String key = null;
            String value = null;
            String tag = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if ("entry".equals(tag)) {
                        key = null;
                        value = null;
                    }
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) {
                        key = parser.getText();
                    } else if ("value".equals(tag)) {
                        value = parser.getText();
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null) {
                        read.put(key, value != null ? value : "");
                    }
                    tag = null;
                }
            }
        } catch (Exception e) {
            return new Task<Void>(false);
        } finally {
            parser.close();
        }
        synchronized (defaults) {
            defaults.clear();
            defaults.putAll(read);
        }
        return new Task<Void>(true);
    }

    /**
     * For tests and the start's config command only: the values a server would send from now on
     * (null: no server). Nothing else in the stand-in ever serves a value.
     */
    public static void serveForTest(Map<String, String> values) {
        serverValues = values == null ? null : new HashMap<>(values);
    }

    /**
     * Without a server the returned task has failed; else it holds the served values for
     * activate().
     */
    public Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        // The minimum fetch interval is ignored, so every call fetches again, where Firebase would
        // return its cached values within that interval.
        Map<String, String> served = serverValues;
        if (served == null) {
            return new Task<Void>(false);
        }
        synchronized (fetched) {
            fetched.clear();
            fetched.putAll(served);
        }
        return new Task<Void>(true);
    }

    /**
     * The fetched values become the active ones, kept in the app's files across starts.
     */
    public Task<Boolean> activate() {
        // Clears the activated values even when nothing was fetched and reports the commit's
        // outcome, unlike Firebase, whose activate leaves them as they are and gives false when
        // there is no newer fetch.
        SharedPreferences.Editor editor = activated().edit().clear();
        synchronized (fetched) {
            for (Map.Entry<String, String> entry : fetched.entrySet()) {
                editor.putString(entry.getKey(), entry.getValue());
            }
        }
        return new Task<Boolean>(editor.commit());
    }

    private static SharedPreferences activated() {
        return AppGlobals.getInitialApplication().getSharedPreferences("frc_activated", Context.MODE_PRIVATE);
    }

    /**
     * The activated value for key, else its default, else "".
     */
    public String getString(String key) {
        String active = activated().getString(key, null);
        if (active != null) {
            return active;
        }
        synchronized (defaults) {
            String value = defaults.get(key);
            return value != null ? value : "";
        }
    }
}
