/*
 * Makes a RelativeLayout square. The side is the smaller of the offered width and height, shrunk
 * to seven tenths once the width is over 420 px, and RelativeLayout then measures the children
 * against that exact side.
 */
package com.mivavio.kmbb.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareLayout4 extends RelativeLayout {

    public SquareLayout4(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public SquareLayout4(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public SquareLayout4(Context context) {
        super(context);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                getDefaultSize(0, heightMeasureSpec));
        int childWidthSize = getMeasuredWidth();
        int childHeightSize = getMeasuredHeight();

        int width, height;

        // 宽度不超过420像素时取宽高较小值作为边长，否则取较小值的7/10
        if (childWidthSize <= 420) {

            // A 400 × 300 offer keeps the full smaller side, giving 300 × 300.
            height = MeasureSpec.makeMeasureSpec(
                    childWidthSize < childHeightSize ? childWidthSize
                            : childHeightSize, MeasureSpec.EXACTLY);
            width = MeasureSpec.makeMeasureSpec(
                    childWidthSize < childHeightSize ? childWidthSize
                            : childHeightSize, MeasureSpec.EXACTLY);
        } else {
            // A 600 × 800 offer gives 600 × 7 / 10 = 420, so the layout is 420 × 420.
            height = MeasureSpec.makeMeasureSpec(
                    childWidthSize < childHeightSize ? (childWidthSize * 7 / 10)
                            : (childHeightSize * 7 / 10), MeasureSpec.EXACTLY);
            width = MeasureSpec.makeMeasureSpec(
                    childWidthSize < childHeightSize ? (childWidthSize * 7 / 10)
                            : (childHeightSize * 7 / 10), MeasureSpec.EXACTLY);
        }


        // Both specs hold the same size, so the side applies to each dimension.
        super.onMeasure(height, width);

    }
}
