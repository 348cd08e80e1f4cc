// Stand-in for the obfuscated Play services precondition helper: rejects null, returns its argument.
package com.google.android.gms.common.internal;

public class c {
    public static <T> T a(T reference) {
        if (reference == null) throw new NullPointerException();
        return reference;
    }
}
