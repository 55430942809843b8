// Stand-in for CameraX (androidx.camera, not served by the registry): the camera is a device, so
// this models one back camera with a flash whose picture is a generated bitmap (see DeviceCamera).
package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.concurrent.futures.ResolvableFuture;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.Arrays;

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

    /** The picture scaled (nearest pixel) to width x height; drawn pixel by pixel, not through Canvas. */
    public Bitmap frame(int width, int height) {
        int[] out = new int[width * height];
        Bitmap picture = scene;
        if (picture != null) {
            int pw = picture.getWidth();
            int ph = picture.getHeight();
            int[] in = new int[pw * ph];
            picture.getPixels(in, 0, pw, 0, 0, pw, ph);
            for (int y = 0; y < height; y++) {
                int row = (int) ((long) y * ph / height) * pw;
                for (int x = 0; x < width; x++) {
                    out[y * width + x] = in[row + (int) ((long) x * pw / width)];
                }
            }
        } else {
            Arrays.fill(out, Color.WHITE);
            int ink = Color.rgb(30, 30, 30);
            int lineHeight = Math.max(2, height / 40);
            for (int y = height / 8; y < height * 7 / 8; y += lineHeight * 3) {
                int right = width * 9 / 10 - (y % 7) * width / 70;
                for (int dy = 0; dy < lineHeight && y + dy < height; dy++) {
                    Arrays.fill(out, (y + dy) * width + width / 10, (y + dy) * width + right, ink);
                }
            }
        }
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        frame.setPixels(out, 0, width, 0, 0, width, height);
        return frame;
    }
}
