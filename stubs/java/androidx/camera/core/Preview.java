// Stand-in for CameraX (androidx.camera, not served by the registry): the camera is a device, so
// this models one back camera with a flash whose picture is a generated bitmap (see DeviceCamera).
package androidx.camera.core;

import android.util.Size;

public final class Preview extends UseCase {
    public interface SurfaceProvider {
        /** Gets the request when the preview is bound to a camera, null when it is unbound. */
        void onSurfaceRequested(SurfaceRequest request);
    }

    private final Size targetResolution;
    private final int targetRotation;
    private SurfaceProvider surfaceProvider;
    private DeviceCamera camera;

    private Preview(Size targetResolution, int targetRotation) {
        this.targetResolution = targetResolution;
        this.targetRotation = targetRotation;
    }

    public int getTargetRotation() {
        return targetRotation;
    }

    public void setSurfaceProvider(SurfaceProvider provider) {
        surfaceProvider = provider;
        notifyProvider();
    }

    @Override
    public void onBind(DeviceCamera camera) {
        this.camera = camera;
        notifyProvider();
    }

    private void notifyProvider() {
        if (surfaceProvider != null) {
            surfaceProvider.onSurfaceRequested(camera == null ? null : new SurfaceRequest(targetResolution, camera));
        }
    }

    public static final class Builder {
        private Size targetResolution = new Size(640, 480);
        private int targetRotation = 0;

        public Builder setTargetResolution(Size resolution) {
            targetResolution = resolution;
            return this;
        }

        public Builder setTargetRotation(int rotation) {
            targetRotation = rotation;
            return this;
        }

        public Preview build() {
            return new Preview(targetResolution, targetRotation);
        }
    }
}
