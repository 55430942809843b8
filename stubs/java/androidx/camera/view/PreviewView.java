// Stand-in for CameraX (androidx.camera, not served by the registry): the camera is a device, so
// this models one back camera with a flash whose picture is a generated bitmap (see DeviceCamera).
package androidx.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.camera.core.Preview;
import androidx.camera.core.SurfaceRequest;

public class PreviewView extends FrameLayout {
    private volatile SurfaceRequest request;

    private final Preview.SurfaceProvider surfaceProvider = r -> request = r;

    public PreviewView(Context context) {
        this(context, null);
    }

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Preview.SurfaceProvider getSurfaceProvider() {
        return surfaceProvider;
    }

    /** What the preview shows now, at the view's size (the requested resolution before layout); null while no camera feeds it. */
    public Bitmap getBitmap() {
        SurfaceRequest r = request;
        if (r == null) {
            return null;
        }
        int w = getWidth() > 0 ? getWidth() : r.getResolution().getWidth();
        int h = getHeight() > 0 ? getHeight() : r.getResolution().getHeight();
        return r.getCamera().frame(w, h);
    }
}
