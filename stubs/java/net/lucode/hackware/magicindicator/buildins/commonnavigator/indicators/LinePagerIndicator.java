/*
 * Stand-in for the MagicIndicator library (net.lucode.hackware.magicindicator), which no registry
 * serves: a rounded line along the bottom edge under the selected tab.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.ArgbEvaluatorHolder;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

import java.util.ArrayList;
import java.util.List;

public class LinePagerIndicator extends View implements IPagerIndicator {
    /** The line spans the whole title. */
    public static final int MODE_MATCH_EDGE = 0;
    /** The line spans the title's text, without its padding. */
    public static final int MODE_WRAP_CONTENT = 1;
    /** The line has the fixed lineWidth, centred under the title. */
    public static final int MODE_EXACTLY = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF lineRect = new RectF();
    private List<Rect> positions = new ArrayList<>();
    private int[] colors = new int[]{Color.BLACK};
    private int mode = MODE_MATCH_EDGE;
    private float lineWidth;
    private float lineHeight;
    private float roundRadius;
    private int position;
    private float positionOffset;

    public LinePagerIndicator(Context context) {
        super(context);
        lineHeight = 3 * context.getResources().getDisplayMetrics().density;
        lineWidth = 10 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (positions.isEmpty()) {
            return;
        }
        int current = Math.max(0, Math.min(position, positions.size() - 1));
        int next = Math.min(current + 1, positions.size() - 1);
        Rect from = positions.get(current);
        Rect to = positions.get(next);
        float left = lineLeft(from) + (lineLeft(to) - lineLeft(from)) * positionOffset;
        float right = lineRight(from) + (lineRight(to) - lineRight(from)) * positionOffset;
        lineRect.set(left, getHeight() - lineHeight, right, getHeight());
        int fromColor = colors[current % colors.length];
        int toColor = colors[next % colors.length];
        paint.setColor(ArgbEvaluatorHolder.eval(positionOffset, fromColor, toColor));
        canvas.drawRoundRect(lineRect, roundRadius, roundRadius, paint);
    }

    /**
     * MODE_WRAP_CONTENT gets the same bounds as MODE_MATCH_EDGE here, the whole title view; the
     * library hands the indicator each title's text bounds and spans those in that mode.
     */
    private float lineLeft(Rect r) {
        if (mode == MODE_EXACTLY) {
            return r.left + (r.width() - lineWidth) / 2f;
        }
        return r.left;
    }

    private float lineRight(Rect r) {
        if (mode == MODE_EXACTLY) {
            return r.left + (r.width() + lineWidth) / 2f;
        }
        return r.right;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.position = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        this.position = position;
        this.positionOffset = 0f;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPositionDataProvide(List<Rect> positions) {
        this.positions = positions;
        invalidate();
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        if (mode != MODE_MATCH_EDGE && mode != MODE_WRAP_CONTENT && mode != MODE_EXACTLY) {
            throw new IllegalArgumentException("mode " + mode + " not supported.");
        }
        this.mode = mode;
    }

    public void setColors(Integer... colors) {
        int[] c = new int[colors.length];
        for (int i = 0; i < colors.length; i++) {
            c[i] = colors[i];
        }
        this.colors = c.length == 0 ? new int[]{Color.BLACK} : c;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public float getLineHeight() {
        return lineHeight;
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
    }

    public float getRoundRadius() {
        return roundRadius;
    }

    public void setRoundRadius(float roundRadius) {
        this.roundRadius = roundRadius;
    }
}
