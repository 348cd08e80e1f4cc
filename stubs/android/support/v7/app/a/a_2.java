// Stand-in for the obfuscated name of the support AlertDialog builder: hands on to AlertDialog.Builder.
package android.support.v7.app.a;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;

public class a_2 extends AlertDialog.Builder {
    public a_2(Context context) {
        super(context);
    }

    public a_2 b(View view) {
        setView(view);
        return this;
    }

    public AlertDialog c() {
        return show();
    }
}
