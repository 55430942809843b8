// Stand-in for BubbleLayout (com.daasuu.bl, not served by Maven Central): a FrameLayout that draws
// a rounded bubble with a small triangle on one side, pointing at arrowPosition px along that side.
package com.daasuu.bl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Only FrameLayout reads attrs here. The bl_ XML attributes that the library reads (arrow size and
 * position, corner radius, bubble and stroke colour, arrow direction) are ignored, so the bubble
 * is always white, has no stroke and uses fixed sizes.
 */
public class BubbleLayout extends FrameLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF box = new RectF();
    private final float arrowSize;
    private final float radius;
    private ArrowDirection arrowDirection = ArrowDirection.LEFT;
    private float arrowPosition;

    public BubbleLayout(Context context) {
        this(context, null);
    }

    public BubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        arrowSize = 8 * density;
        radius = 6 * density;
        arrowPosition = 12 * density;
        paint.setColor(Color.WHITE);
        setWillNotDraw(false);
        applyPadding();
    }

    public void setArrowDirection(ArrowDirection direction) {
        arrowDirection = direction;
        applyPadding();
        invalidate();
    }

    public void setArrowPosition(float position) {
        arrowPosition = position;
        invalidate();
    }

    private void applyPadding() {
        int a = (int) arrowSize;
        setPadding(arrowDirection == ArrowDirection.LEFT ? a : 0, arrowDirection == ArrowDirection.TOP ? a : 0,
                arrowDirection == ArrowDirection.RIGHT ? a : 0, arrowDirection == ArrowDirection.BOTTOM ? a : 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        box.set(arrowDirection == ArrowDirection.LEFT ? arrowSize : 0, arrowDirection == ArrowDirection.TOP ? arrowSize : 0,
                arrowDirection == ArrowDirection.RIGHT ? w - arrowSize : w, arrowDirection == ArrowDirection.BOTTOM ? h - arrowSize : h);
        path.reset();
        path.addRoundRect(box, radius, radius, Path.Direction.CW);
        float p = arrowPosition;
        switch (arrowDirection) {
            case TOP:
                path.moveTo(p, box.top);
                path.lineTo(p + arrowSize, 0);
                path.lineTo(p + 2 * arrowSize, box.top);
                break;
            case BOTTOM:
                path.moveTo(p, box.bottom);
                path.lineTo(p + arrowSize, h);
                path.lineTo(p + 2 * arrowSize, box.bottom);
                break;
            case LEFT:
                path.moveTo(box.left, p);
                path.lineTo(0, p + arrowSize);
                path.lineTo(box.left, p + 2 * arrowSize);
                break;
            default:
                path.moveTo(box.right, p);
                path.lineTo(w, p + arrowSize);
                path.lineTo(box.right, p + 2 * arrowSize);
                break;
        }
        path.close();
        canvas.drawPath(path, paint);
        super.onDraw(canvas);
    }
}
