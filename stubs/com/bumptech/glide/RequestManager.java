// Stand-in for Glide (com.bumptech.glide): RequestManager, which starts a load.
package com.bumptech.glide;

import android.content.Context;

/**
 * The kept context never reaches the builder.
 */
public final class RequestManager {
    private final Context context;

    RequestManager(Context context) {
        this.context = context;
    }

    public RequestBuilder load(String model) {
        return new RequestBuilder(model, null);
    }

    public RequestBuilder load(Integer resourceId) {
        return new RequestBuilder(null, resourceId);
    }
}
