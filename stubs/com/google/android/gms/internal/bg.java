// Plain stand-in for the analytics client that com.google.firebase.a.a keeps; it does nothing.
package com.google.android.gms.internal;

public class bg {}
