// Stand-in for CameraX (androidx.camera, not served by the registry): the camera is a device, so
// this models one back camera with a flash whose picture is a generated bitmap (see DeviceCamera).
package androidx.camera.core;

import android.util.Size;

/** A preview's request for a surface: the camera that fills it and the resolution asked for. */
public final class SurfaceRequest {
    private final Size resolution;
    private final DeviceCamera camera;

    SurfaceRequest(Size resolution, DeviceCamera camera) {
        this.resolution = resolution;
        this.camera = camera;
    }

    public Size getResolution() {
        return resolution;
    }

    public DeviceCamera getCamera() {
        return camera;
    }
}
