// Stand-in for CameraX (androidx.camera, not served by the registry): the camera is a device, so
// this models one back camera with a flash whose picture is a generated bitmap (see DeviceCamera).
package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.DeviceCamera;
import androidx.camera.core.UseCase;
import androidx.concurrent.futures.ResolvableFuture;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.List;

public final class ProcessCameraProvider {
    private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();

    private final DeviceCamera backCamera = new DeviceCamera();
    private final List<UseCase> bound = new ArrayList<>();

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        ResolvableFuture<ProcessCameraProvider> future = ResolvableFuture.create();
        future.set(INSTANCE);
        return future;
    }

    public Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
        if (selector.getLensFacing() != CameraSelector.LENS_FACING_BACK) {
            throw new IllegalArgumentException("No available camera can be found");
        }
        for (UseCase useCase : useCases) {
            bound.add(useCase);
            useCase.onBind(backCamera);
        }
        return backCamera;
    }

    public void unbindAll() {
        for (UseCase useCase : bound) {
            useCase.onBind(null);
        }
        bound.clear();
    }
}
