// Stand-in for the obfuscated name of Glide's entry point: hands on to Glide.with, load and into.
package com.bumptech.glide;

import android.content.Context;
import android.widget.ImageView;

public class c_2 {
    private final Context context;
    private Integer resourceId;

    private c_2(Context context) {
        this.context = context;
    }

    public static c_2 a(Context context) {
        return new c_2(context);
    }

    public c_2 a(Integer resourceId) {
        this.resourceId = resourceId;
        return this;
    }

    public void a(ImageView view) {
        Glide.with(context).load(resourceId).into(view);
    }
}
