// Stand-in for dm7 barcodescanner (me.dm7.barcodescanner, not served by any registry): a camera
// view whose frames come from the camera stand-in (androidx.camera.core.DeviceCamera, a device) and
// are decoded by the real ZXing core library.
package me.dm7.barcodescanner.core;

import android.graphics.Rect;

public interface IViewFinder {
    void setLaserColor(int laserColor);

    void setMaskColor(int maskColor);

    void setBorderColor(int borderColor);

    void setBorderStrokeWidth(int borderStrokeWidth);

    void setBorderLineLength(int borderLineLength);

    void setLaserEnabled(boolean isLaserEnabled);

    void setBorderCornerRounded(boolean isBorderCornersRounded);

    void setBorderCornerRadius(int borderCornersRadius);

    void setSquareViewFinder(boolean isSquareViewFinder);

    void setViewFinderOffset(int offset);

    void setupViewFinder();

    /** The frame barcodes are read in, in view coordinates; null before the view is laid out. */
    Rect getFramingRect();

    int getWidth();

    int getHeight();
}
