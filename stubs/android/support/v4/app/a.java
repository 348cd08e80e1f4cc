// Stand-in for the obfuscated support-library name the app calls: hands on to ActivityCompat.
package android.support.v4.app;

import android.content.Context;

public class a {
    public static int b(Context context, String permission) {
        return ActivityCompat.checkSelfPermission(context, permission);
    }
}
