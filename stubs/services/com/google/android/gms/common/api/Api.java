// Stand-in for com.google.android.gms.common.api.Api (Google Play services base): names a service a
// GoogleApiClient is built for.
package com.google.android.gms.common.api;

public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }
}
