/*
 * A GridView that measures tall enough for every row, so inside a scrolling parent it shows all
 * items instead of scrolling.
 */
package com.galsatix.gctc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 在ScrollView中显示全部行的GridView（不自己滚动）
 */
public class JSGridView extends GridView {

    public JSGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifted by two because a measure spec keeps its mode in the top two bits; AT_MOST lets
        // the height follow the content.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
