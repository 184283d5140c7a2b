// Stand-in for Glide (com.bumptech.glide): RequestBuilder, which puts the loaded image into a view.
package com.bumptech.glide;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import java.io.File;

public final class RequestBuilder {
    private final String model;
    private final Integer resourceId;

    RequestBuilder(String model, Integer resourceId) {
        this.model = model;
        this.resourceId = resourceId;
    }

    /**
     * Loads at once on any thread; Glide loads asynchronously and requires into to be called on
     * the main thread.
     */
    public void into(ImageView view) {
        if (resourceId != null) {
            if (resourceId != 0) {
                view.setImageResource(resourceId);
            }
            return;
        }
        if (model == null || model.isEmpty()) {
            return;
        }
        String path = model;
        Uri uri = Uri.parse(model);
        if ("file".equals(uri.getScheme())) {
            path = uri.getPath();
        } else if (uri.getScheme() != null) {
            return; // remote: not fetched here
        }
        if (path == null || !new File(path).isFile()) {
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        }
    }
}
