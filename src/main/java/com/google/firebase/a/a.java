package com.google.firebase.a;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.bg;

public final class a {
    private final bg client;

    public a(final bg client) {
        Preconditions.checkNotNull(client);
        // The field is final, so the client given here is kept for the object's whole lifetime.
        this.client = client;
    }

    public static class c {}

    public static class b {}

    public static class a_2 {}
}
