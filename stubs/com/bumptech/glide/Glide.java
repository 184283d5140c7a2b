// Stand-in for Glide (com.bumptech.glide): Glide.with(..).load(..).into(imageView). No network: a drawable
// resource id is set as it is, a local file (a path or a file: URI) is decoded, anything else sets nothing.
package com.bumptech.glide;

import android.content.Context;
import android.view.View;

public final class Glide {
    private Glide() {
    }

    public static RequestManager with(Context context) {
        return new RequestManager(context);
    }

    public static RequestManager with(View view) {
        return new RequestManager(view.getContext());
    }
}
