// Stand-in for Baidu map SDK's Text overlay (the SDK is not served): a text on the map. The project only keeps
// a list of them and makes none, so the stand-in has no options for it and draws nothing.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;

public final class Text extends Overlay {
    private Text() {
    }

    @Override
    void draw(Canvas canvas, Projection projection, Paint paint) {
    }
}
