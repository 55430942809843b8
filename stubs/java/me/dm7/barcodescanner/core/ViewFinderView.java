// Stand-in for dm7 barcodescanner (me.dm7.barcodescanner, not served by any registry): a camera
// view whose frames come from the camera stand-in (androidx.camera.core.DeviceCamera, a device) and
// are decoded by the real ZXing core library.
package me.dm7.barcodescanner.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/** Draws a dimming mask around the framing rect, its corner border and a laser line. */
public class ViewFinderView extends View implements IViewFinder {
    protected Paint mLaserPaint = new Paint();
    protected Paint mFinderMaskPaint = new Paint();
    protected Paint mBorderPaint = new Paint();
    protected int mBorderLineLength = 60;
    protected boolean mSquareViewFinder;
    private Rect mFramingRect;
    private boolean mIsLaserEnabled = true;
    private int mViewFinderOffset;
    private int mBorderCornerRadius;

    public ViewFinderView(Context context) {
        this(context, null);
    }

    public ViewFinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLaserPaint.setColor(Color.RED);
        mLaserPaint.setStyle(Paint.Style.FILL);
        mFinderMaskPaint.setColor(Color.argb(0x60, 0, 0, 0));
        mBorderPaint.setColor(Color.GREEN);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(4);
        mBorderPaint.setAntiAlias(true);
    }

    @Override
    public void setLaserColor(int laserColor) {
        mLaserPaint.setColor(laserColor);
    }

    @Override
    public void setMaskColor(int maskColor) {
        mFinderMaskPaint.setColor(maskColor);
    }

    @Override
    public void setBorderColor(int borderColor) {
        mBorderPaint.setColor(borderColor);
    }

    @Override
    public void setBorderStrokeWidth(int borderStrokeWidth) {
        mBorderPaint.setStrokeWidth(borderStrokeWidth);
    }

    @Override
    public void setBorderLineLength(int borderLineLength) {
        mBorderLineLength = borderLineLength;
    }

    @Override
    public void setLaserEnabled(boolean isLaserEnabled) {
        mIsLaserEnabled = isLaserEnabled;
    }

    @Override
    public void setBorderCornerRounded(boolean isBorderCornersRounded) {
        mBorderPaint.setStrokeJoin(isBorderCornersRounded ? Paint.Join.ROUND : Paint.Join.BEVEL);
    }

    @Override
    public void setBorderCornerRadius(int borderCornersRadius) {
        // Only stores the radius, and nothing here reads it, so the border corners stay sharp
        // whatever the value; dm7's view applies it at once as a CornerPathEffect on the border
        // paint.
        mBorderCornerRadius = borderCornersRadius;
    }

    @Override
    public void setSquareViewFinder(boolean isSquareViewFinder) {
        mSquareViewFinder = isSquareViewFinder;
    }

    @Override
    public void setViewFinderOffset(int offset) {
        mViewFinderOffset = offset;
    }

    @Override
    public void setupViewFinder() {
        updateFramingRect();
        invalidate();
    }

    @Override
    public Rect getFramingRect() {
        return mFramingRect;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        updateFramingRect();
    }

    /** A centred frame, 5/8 of the shorter side when square, else 3/4 wide and 5/8 high. */
    private synchronized void updateFramingRect() {
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0) {
            return;
        }
        int frameWidth;
        int frameHeight;
        if (mSquareViewFinder) {
            frameWidth = frameHeight = Math.min(w, h) * 5 / 8;
        } else {
            frameWidth = w * 3 / 4;
            frameHeight = h * 5 / 8;
        }
        int left = (w - frameWidth) / 2;
        int top = (h - frameHeight) / 2;
        mFramingRect = new Rect(left + mViewFinderOffset, top + mViewFinderOffset,
                left + frameWidth - mViewFinderOffset, top + frameHeight - mViewFinderOffset);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (getFramingRect() == null) {
            return;
        }
        drawViewFinderMask(canvas);
        drawViewFinderBorder(canvas);
        if (mIsLaserEnabled) {
            drawLaser(canvas);
        }
    }

    public void drawViewFinderMask(Canvas canvas) {
        Rect frame = getFramingRect();
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        canvas.drawRect(0, 0, width, frame.top, mFinderMaskPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, mFinderMaskPaint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, mFinderMaskPaint);
        canvas.drawRect(0, frame.bottom + 1, width, height, mFinderMaskPaint);
    }

    public void drawViewFinderBorder(Canvas canvas) {
        Rect frame = getFramingRect();
        int len = mBorderLineLength;
        Path path = new Path();
        path.moveTo(frame.left, frame.top + len);
        path.lineTo(frame.left, frame.top);
        path.lineTo(frame.left + len, frame.top);
        path.moveTo(frame.right, frame.top + len);
        path.lineTo(frame.right, frame.top);
        path.lineTo(frame.right - len, frame.top);
        path.moveTo(frame.right, frame.bottom - len);
        path.lineTo(frame.right, frame.bottom);
        path.lineTo(frame.right - len, frame.bottom);
        path.moveTo(frame.left, frame.bottom - len);
        path.lineTo(frame.left, frame.bottom);
        path.lineTo(frame.left + len, frame.bottom);
        canvas.drawPath(path, mBorderPaint);
    }

    /**
     * Draws a still 3-pixel band across the frame's middle and schedules no redraw; dm7's view
     * steps the laser paint's alpha and re-posts an invalidate each time, so its laser pulses.
     */
    public void drawLaser(Canvas canvas) {
        Rect frame = getFramingRect();
        int middle = frame.height() / 2 + frame.top;
        canvas.drawRect(frame.left + 2, middle - 1, frame.right - 1, middle + 2, mLaserPaint);
    }
}
