/*
 * Provides debugBuild, set once at class load to the opposite of BuildFlags.isProduction.
 */
package com.dalteno.threematch2.android;

import android.app.Application;

import app.engine.BuildFlags;

public class GameApplication extends Application
{
    public final static boolean debugBuild = !BuildFlags.isProduction();
}
