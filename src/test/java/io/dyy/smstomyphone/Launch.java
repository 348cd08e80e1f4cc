package io.dyy.smstomyphone;

import android.view.*;
import android.widget.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

/** The start: prints what the resumed main screen shows. */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() {
        print(Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.mainFrameLayout));
    }

    private static void print(View view) {
        if (view instanceof TextView)
            System.out.println(view.getResources().getResourceEntryName(view.getId()) + ": " + ((TextView) view).getText()
                    + (view instanceof Switch ? ((Switch) view).isChecked() ? " [开]" : " [关]" : ""));
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            print(((ViewGroup) view).getChildAt(i));
    }
}
