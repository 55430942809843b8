/*
 * Gives typed access to the children of the camera layout, R.layout.activity_camera. inflate
 * builds the view tree, can add it to a parent, and then hands it to bind. bind looks up each
 * required child by id and stops with an exception if any is absent. Once construction succeeds,
 * the fields hold the references found at bind time and are never reassigned.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.midero.homeschool.imageprocess.ui.view.CameraReferLineView;

import net.yiqijiao.zxb.R;

public final class CameraBinding {
  /**
   * Kept private and read through getRoot, which returns it typed as ConstraintLayout, the type
   * bind casts the root to.
   */
  private final ConstraintLayout rootView;

  public final ImageView takePictureButton;

  public final CameraReferLineView cameraReferLineView;

  public final PreviewView cameraPreview;

  public final ImageView openLightView;

  public final ImageView toGalleryView;

  private CameraBinding(ConstraintLayout rootView, ImageView takePictureButton,
      CameraReferLineView cameraReferLineView, PreviewView cameraPreview,
      ImageView defineBtnBackView, ImageView openLightView,
      ImageView toGalleryView) {
    this.rootView = rootView;
    this.takePictureButton = takePictureButton;
    this.cameraReferLineView = cameraReferLineView;
    this.cameraPreview = cameraPreview;
    this.openLightView = openLightView;
    this.toGalleryView = toGalleryView;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static CameraBinding inflate(LayoutInflater inflater) {
    // Passes a null parent, so the root gets no layout params from a container. The flag must stay
    // false here, because true would call addView on the null parent.
    return inflate(inflater, null, false);
  }

  public static CameraBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the inflater still uses a non-null parent to build layout params
    // but returns the layout's own root rather than the parent. The addView below then does the
    // attaching.
    View root = inflater.inflate(R.layout.activity_camera, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static CameraBinding bind(View rootView) {
    // Each required child view is looked up in turn; the first missing one is reported.
    int id;
    missingId: {
      id = R.id.btnTakePicture;
      ImageView takePictureButton = ViewBindings.findChildViewById(rootView, id);
      if (takePictureButton == null) {
        break missingId;
      }

      id = R.id.cameraReferLineView;
      CameraReferLineView cameraReferLineView = ViewBindings.findChildViewById(rootView, id);
      if (cameraReferLineView == null) {
        break missingId;
      }

      id = R.id.cameraTextureView;
      PreviewView cameraPreview = ViewBindings.findChildViewById(rootView, id);
      if (cameraPreview == null) {
        break missingId;
      }

      id = R.id.defineBtnBackView;
      ImageView defineBtnBackView = ViewBindings.findChildViewById(rootView, id);
      if (defineBtnBackView == null) {
        break missingId;
      }

      id = R.id.openLight;
      ImageView openLightView = ViewBindings.findChildViewById(rootView, id);
      if (openLightView == null) {
        break missingId;
      }

      id = R.id.toGallery;
      ImageView toGalleryView = ViewBindings.findChildViewById(rootView, id);
      if (toGalleryView == null) {
        break missingId;
      }

      // The cast throws ClassCastException if bind is given a root that is not a ConstraintLayout,
      // for example a tree inflated from another layout.
      return new CameraBinding((ConstraintLayout) rootView, takePictureButton, cameraReferLineView,
          cameraPreview, defineBtnBackView, openLightView, toGalleryView);
    }
    // Reached only through a break, so id still holds the lookup that failed. getResourceName
    // turns that id into its package-qualified type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
