/*
 * Linear layout that can paint a red dot near its top-right corner after drawing itself and its
 * children. setRedHot turns the dot on or off and asks for a redraw.
 */
package com.fenvitix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.fenvitix.customer.R;

public class RedHotButton extends LinearLayout {
    private Paint paint;
    private RectF rectF;
    /**
     * Radius of the dot in pixels. The two- and three-argument constructors replace the default of
     * 20 with a dimension resource; the one-argument constructor keeps 20.
     */
    private float redCircleSize = 20f;
    private boolean showRedHot = false;
    private boolean isChange;

    public RedHotButton(Context context) {
        super(context);
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    public RedHotButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initProperty(context, attrs);
    }

    public RedHotButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initProperty(context, attrs);
    }

    private void initProperty(Context context, AttributeSet attrs) {
        paint = new Paint();
        paint.setAntiAlias(true);
        redCircleSize = getResources().getDimension(R.dimen.redhotWidth);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // The dot is drawn after super.draw, so it sits on top of the children.
        drawRedCircle(canvas);
    }

    private void drawRedCircle(Canvas canvas) {
        if(!showRedHot) {
            return;
        }
        paint.setColor(Color.RED);
        // The centre is inset by one radius from the right and top edges, so the circle touches
        // both. For example, a width of 200 and a radius of 10 give a centre at (190, 10).
        canvas.drawCircle(getWidth() - redCircleSize, redCircleSize, redCircleSize, paint);
        isChange = false;
    }

    public void setRedHot(Boolean b) {
        isChange = true;
        showRedHot = b;
        invalidate();
    }
}
