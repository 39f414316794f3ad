/*
 * A frame layout forced square: onMeasure passes the width spec as the height spec too, so the
 * height follows whatever width the parent gives.
 */
package com.selvitro.LongExposureVideoCamera.zoomablerecycler;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SquareLayout extends FrameLayout {

    public SquareLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs, 0);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

}
