// Stand-in for com.google.android.gms.common.api.Scope (Google Play services base): an OAuth scope a
// GoogleApiClient asks for.
package com.google.android.gms.common.api;

public final class Scope {
    private final String uri;

    public Scope(String uri) {
        this.uri = uri;
    }
}
