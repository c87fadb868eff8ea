/*
 * Keeps the image view square by measuring it again with its own resolved width as an exact size
 * on both axes.
 */
package com.mivavio.kmbb.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 正方形图片: the height always follows the width.
 */
public class SquareImgView extends ImageView {

    public SquareImgView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SquareImgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImgView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize takes the spec size for AT_MOST and EXACTLY, so a width limit of 300
        // gives a 300 by 300 view, while an unspecified width gives 0 and the view collapses.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                getDefaultSize(0, heightMeasureSpec));
        int childWidthSize = getMeasuredWidth();

        // 高度等于宽度
        int width = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
        super.onMeasure(width, width);
    }
}
