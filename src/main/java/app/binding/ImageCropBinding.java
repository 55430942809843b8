/*
 * Binds the activity_image_crop layout: a ConstraintLayout root holding a CropImageView, step
 * navigation texts, a bottom bar, take-picture and flip controls, an image and a save hint. Either
 * inflate overload produces the root and passes it to bind. bind resolves eight ids in order and
 * returns a binding whose public fields reference those views, or throws naming the first id it
 * could not find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.midero.homeschool.imageprocess.ui.view.CropImageView;

import net.yiqijiao.zxb.R;

/**
 * Looks up the same eight ids under the same field names as ImageCropLandscapeBinding, but
 * inflates a different layout resource. Instances come only from bind, because the constructor is
 * private.
 */
public final class ImageCropBinding {
    private final ConstraintLayout rootView;

    public final TextView backPreStepText;

    public final ImageView blackBoardImage;

    public final ConstraintLayout bottomBarLayout;

    public final TextView takePictureButton;

    public final ImageView flipImageButton;

    public final CropImageView cropImageView;

    public final TextView saveHintText;

    public final TextView toNextStepText;

    private ImageCropBinding(ConstraintLayout rootView, TextView backPreStepText,
            ImageView blackBoardImage, ConstraintLayout bottomBarLayout,
            TextView takePictureButton, ImageView flipImageButton, CropImageView cropImageView,
            TextView saveHintText, TextView toNextStepText) {
        this.rootView = rootView;
        this.backPreStepText = backPreStepText;
        this.blackBoardImage = blackBoardImage;
        this.bottomBarLayout = bottomBarLayout;
        this.takePictureButton = takePictureButton;
        this.flipImageButton = flipImageButton;
        this.cropImageView = cropImageView;
        this.saveHintText = saveHintText;
        this.toNextStepText = toNextStepText;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and no attach. The root therefore gets no parent-derived layout
     * params and stays detached until the caller adds it somewhere.
     */
    public static ImageCropBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent may be null only when attachToParent is false, since addView is called on it
     * otherwise.
     */
    public static ImageCropBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_image_crop, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * All eight children must exist. The first null lookup exits the labeled block with id still
     * naming it. For example, if flipImageBtn and saveHintTv are both missing, only flipImageBtn
     * appears in the message.
     */
    public static ImageCropBinding bind(View rootView) {
        // id holds the view being looked up, so a failed lookup can name it in the exception.
        int id;
        missingId: {
            id = R.id.backPreStep;
            TextView backPreStepText = ViewBindings.findChildViewById(rootView, id);
            if (backPreStepText == null) {
                break missingId;
            }

            id = R.id.blackBoardLayout;
            ImageView blackBoardImage = ViewBindings.findChildViewById(rootView, id);
            if (blackBoardImage == null) {
                break missingId;
            }

            id = R.id.bottomBarLayout;
            ConstraintLayout bottomBarLayout = ViewBindings.findChildViewById(rootView, id);
            if (bottomBarLayout == null) {
                break missingId;
            }

            id = R.id.btnTakePicture;
            TextView takePictureButton = ViewBindings.findChildViewById(rootView, id);
            if (takePictureButton == null) {
                break missingId;
            }

            id = R.id.flipImageBtn;
            ImageView flipImageButton = ViewBindings.findChildViewById(rootView, id);
            if (flipImageButton == null) {
                break missingId;
            }

            id = R.id.imageView;
            // findChildViewById is generic, so the assignment casts its result. A view of another
            // type under the imageView id throws ClassCastException here instead of returning
            // null.
            CropImageView cropImageView = ViewBindings.findChildViewById(rootView, id);
            if (cropImageView == null) {
                break missingId;
            }

            id = R.id.saveHintTv;
            TextView saveHintText = ViewBindings.findChildViewById(rootView, id);
            if (saveHintText == null) {
                break missingId;
            }

            id = R.id.toNextStep;
            TextView toNextStepText = ViewBindings.findChildViewById(rootView, id);
            if (toNextStepText == null) {
                break missingId;
            }

            // The root cast expects a ConstraintLayout. Any other root type throws
            // ClassCastException before the binding is built.
            return new ImageCropBinding((ConstraintLayout) rootView, backPreStepText,
                    blackBoardImage, bottomBarLayout, takePictureButton, flipImageButton,
                    cropImageView, saveHintText, toNextStepText);
        }
        // Resolves the numeric id to its resource name so the exception text shows which view the
        // layout lacked.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
