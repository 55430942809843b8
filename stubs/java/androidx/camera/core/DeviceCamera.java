// Stand-in for CameraX (androidx.camera, not served by the registry): the camera is a device, so
// this models one back camera with a flash whose picture is a generated bitmap (see DeviceCamera).
package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import androidx.concurrent.futures.ResolvableFuture;

import com.google.common.util.concurrent.ListenableFuture;

/**
 * The device: a back camera with a flash. What it sees is {@link #scene} when set, else a white
 * sheet with dark text lines; each frame is that picture scaled to the size asked for.
 */
public final class DeviceCamera implements Camera, CameraInfo, CameraControl {
    public static volatile Bitmap scene;

    private volatile boolean torchOn;

    public boolean isTorchOn() {
        return torchOn;
    }

    @Override
    public CameraInfo getCameraInfo() {
        return this;
    }

    @Override
    public CameraControl getCameraControl() {
        return this;
    }

    @Override
    public boolean hasFlashUnit() {
        return true;
    }

    @Override
    public ListenableFuture<Void> enableTorch(boolean torch) {
        torchOn = torch;
        ResolvableFuture<Void> done = ResolvableFuture.create();
        done.set(null);
        return done;
    }

    public Bitmap frame(int width, int height) {
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        Bitmap picture = scene;
        if (picture != null) {
            canvas.drawBitmap(picture, null, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
            return frame;
        }
        canvas.drawColor(Color.WHITE);
        Paint ink = new Paint();
        ink.setColor(Color.rgb(30, 30, 30));
        int lineHeight = Math.max(2, height / 40);
        for (int y = height / 8; y < height * 7 / 8; y += lineHeight * 3) {
            canvas.drawRect(width / 10f, y, width * 9 / 10f - (y % 7) * width / 70f, y + lineHeight, ink);
        }
        return frame;
    }
}
