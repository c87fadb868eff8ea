/*
 * Makes an ImageView take the full width it is given and a height of width × 1188 / 720, both as
 * exact specs, so the height the parent offers does not decide the view's height.
 */
package com.mivavio.kmbb.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.ImageView;

public class SquareImgViewM extends ImageView {

    public SquareImgViewM(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SquareImgViewM(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImgViewM(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                getDefaultSize(0, heightMeasureSpec));
        int height, width;

        int childWidthSize = getMeasuredWidth();
        int childHeightSize = getMeasuredHeight();

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        // 高度按宽度 720:1188 的比例计算
        width = MeasureSpec.makeMeasureSpec(childWidthSize,
                MeasureSpec.EXACTLY);
        // The multiplication happens before the integer division, so a 360 px width gives 360 ×
        // 1188 / 720 = 594 px.
        height = MeasureSpec.makeMeasureSpec(childWidthSize * 1188 / 720,
                MeasureSpec.EXACTLY);

        super.onMeasure(width, height);

    }


}
