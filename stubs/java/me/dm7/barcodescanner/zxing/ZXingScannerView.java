// Stand-in for dm7 barcodescanner (me.dm7.barcodescanner, not served by any registry): a camera
// view whose frames come from the camera stand-in (androidx.camera.core.DeviceCamera, a device) and
// are decoded by the real ZXing core library.
package me.dm7.barcodescanner.zxing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

import me.dm7.barcodescanner.core.BarcodeScannerView;

/**
 * Decodes each frame with ZXing, as it is and inverted; the first code found stops the frames and
 * goes to the result handler on the main thread (resumeCameraPreview scans again).
 */
public class ZXingScannerView extends BarcodeScannerView {
    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private final MultiFormatReader mMultiFormatReader = new MultiFormatReader();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ResultHandler mResultHandler;

    public ZXingScannerView(Context context) {
        this(context, null);
    }

    public ZXingScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        mMultiFormatReader.setHints(hints);
    }

    public void setResultHandler(ResultHandler resultHandler) {
        mResultHandler = resultHandler;
    }

    @Override
    protected void onPreviewFrame(byte[] luminance, int width, int height) {
        if (mResultHandler == null) {
            return;
        }
        LuminanceSource source = new PlanarYUVLuminanceSource(luminance, width, height, 0, 0, width, height, false);
        Result result = decode(source);
        if (result == null) {
            result = decode(source.invert());
        }
        if (result == null) {
            return;
        }
        stopCameraPreview();
        final ResultHandler handler = mResultHandler;
        mResultHandler = null;
        final Result found = result;
        mHandler.post(() -> handler.handleResult(found));
    }

    private Result decode(LuminanceSource source) {
        try {
            return mMultiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return null;
        } finally {
            mMultiFormatReader.reset();
        }
    }
}
