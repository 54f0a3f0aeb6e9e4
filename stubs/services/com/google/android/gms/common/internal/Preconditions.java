// Stand-in for com.google.android.gms.common.internal.Preconditions (Play Services is not available
// here): only checkNotNull.
package com.google.android.gms.common.internal;

import java.util.Objects;

public final class Preconditions {
    private Preconditions() {
    }

    public static <T> T checkNotNull(T reference) {
        return Objects.requireNonNull(reference);
    }
}
