// Stand-in for Baidu map SDK's BitmapDescriptor (the SDK is not served): an icon, keeping what it was made
// from (a drawable resource, an asset, a bitmap, or a view drawn to a bitmap); the image is read when a map
// first shows it.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public final class BitmapDescriptor {
    /** The drawable it was made from, or 0. */
    public final int resourceId;
    final String assetName;
    /** The view it was drawn from, or null. */
    public final View view;
    private Bitmap bitmap;

    BitmapDescriptor(int resourceId, String assetName, View view, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.assetName = assetName;
        this.view = view;
        this.bitmap = bitmap;
    }

    Bitmap getBitmap(Context context) {
        if (bitmap == null && resourceId != 0) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
        } else if (bitmap == null && assetName != null) {
            try (InputStream in = context.getAssets().open(assetName)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                return null;
            }
        }
        return bitmap;
    }

    /** Lets the image go; markers keep the one they were given. */
    public void recycle() {
        bitmap = null;
    }
}
