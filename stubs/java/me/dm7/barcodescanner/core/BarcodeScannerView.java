// Stand-in for dm7 barcodescanner (me.dm7.barcodescanner, not served by any registry): a camera
// view whose frames come from the camera stand-in (androidx.camera.core.DeviceCamera, a device) and
// are decoded by the real ZXing core library.
package me.dm7.barcodescanner.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.camera.core.DeviceCamera;

/**
 * Between startCamera and stopCamera a frame of the camera is taken every FRAME_INTERVAL_MS on the
 * main thread and handed, as luminance bytes, to onPreviewFrame; the view finder lies over it.
 */
public abstract class BarcodeScannerView extends FrameLayout {
    private static final long FRAME_INTERVAL_MS = 300;
    private static final int MAX_FRAME_SIDE = 640;

    private final DeviceCamera mCamera = new DeviceCamera();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private IViewFinder mViewFinderView;
    private boolean mPreviewing;
    private boolean mFlashOn;

    private final Runnable mFrameTask = new Runnable() {
        @Override
        public void run() {
            if (!mPreviewing) {
                return;
            }
            takeFrame();
            if (mPreviewing) {
                mHandler.postDelayed(this, FRAME_INTERVAL_MS);
            }
        }
    };

    public BarcodeScannerView(Context context) {
        this(context, null);
    }

    public BarcodeScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected IViewFinder createViewFinderView(Context context) {
        return new ViewFinderView(context);
    }

    private IViewFinder viewFinder() {
        if (mViewFinderView == null) {
            mViewFinderView = createViewFinderView(getContext());
            if (mViewFinderView instanceof View) {
                addView((View) mViewFinderView);
            }
        }
        return mViewFinderView;
    }

    public void startCamera() {
        viewFinder().setupViewFinder();
        resumeCameraPreview();
    }

    public void stopCamera() {
        stopCameraPreview();
        setFlash(false);
    }

    /** Takes frames again, for instance after a result stopped them. */
    public void resumeCameraPreview() {
        if (!mPreviewing) {
            mPreviewing = true;
            mHandler.post(mFrameTask);
        }
    }

    public void stopCameraPreview() {
        mPreviewing = false;
        mHandler.removeCallbacks(mFrameTask);
    }

    public void setFlash(boolean flag) {
        mFlashOn = flag;
        mCamera.enableTorch(flag);
    }

    public boolean getFlash() {
        return mFlashOn;
    }

    public void toggleFlash() {
        setFlash(!mFlashOn);
    }

    /** Gets one frame: luminance bytes (0..255), row by row, width x height. */
    protected abstract void onPreviewFrame(byte[] luminance, int width, int height);

    private void takeFrame() {
        int w = getWidth() > 0 ? getWidth() : 480;
        int h = getHeight() > 0 ? getHeight() : 640;
        float scale = Math.min(1f, MAX_FRAME_SIDE / (float) Math.max(w, h));
        w = Math.max(1, Math.round(w * scale));
        h = Math.max(1, Math.round(h * scale));
        Bitmap frame = mCamera.frame(w, h);
        int[] pixels = new int[w * h];
        frame.getPixels(pixels, 0, w, 0, 0, w, h);
        frame.recycle();
        byte[] luminance = new byte[w * h];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            luminance[i] = (byte) ((Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) / 1000);
        }
        onPreviewFrame(luminance, w, h);
    }
}
