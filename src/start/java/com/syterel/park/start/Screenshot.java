/*
 * Renders an activity's whole window into an ARGB_8888 bitmap and writes it as a PNG under
 * target/screenshots, printing and returning the file.
 */
package com.syterel.park.start;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.shadows.ShadowLooper;

/** Draws an activity's window to a PNG file, as a person would see the screen. */
public final class Screenshot {
    private Screenshot() {
    }

    public static File save(Activity activity, String name) throws IOException {
        // Runs the main looper's pending work first, so the drawing shows the views' latest layout
        // and state.
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a zero width or height, so a view that is not laid out still
        // yields a 1x1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshots", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
        return file;
    }
}
