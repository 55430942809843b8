/*
 * Binds the activity_image_crop_landscape layout, a ConstraintLayout root holding a CropImageView,
 * navigation texts, a bottom bar, take-picture and flip controls, an image and a save hint.
 * inflate creates the tree and hands the root to bind. bind walks eight ids in a fixed order and
 * either builds a binding from the found views or throws NullPointerException with the name of the
 * first missing id. The ids and field names match ImageCropBinding, so code reading the fields
 * works with either binding.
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
 * Every public field is final and assigned once by the private constructor, which only bind calls
 * after all lookups have passed.
 */
public final class ImageCropLandscapeBinding {
    private final ConstraintLayout rootView;

    public final TextView backPreStepText;

    public final ImageView blackBoardImage;

    public final ConstraintLayout bottomBarLayout;

    public final TextView takePictureButton;

    public final ImageView flipImageButton;

    public final CropImageView cropImageView;

    public final TextView saveHintText;

    public final TextView toNextStepText;

    private ImageCropLandscapeBinding(ConstraintLayout rootView, TextView backPreStepText,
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
     * Same as calling the three-argument form with a null parent and no attach. The returned root
     * has no parent and default layout params.
     */
    public static ImageCropLandscapeBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * With attachToParent true the parent must be non-null, because addView is called on it after
     * inflation.
     */
    public static ImageCropLandscapeBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_image_crop_landscape, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The lookup order fixes which id is reported when several are absent. If both btnTakePicture
     * and toNextStep are missing, the exception names btnTakePicture, since the block is left at
     * the first failure.
     */
    public static ImageCropLandscapeBinding bind(View rootView) {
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
            // The generic lookup result is cast on assignment, so a bottomBarLayout view that is
            // not a ConstraintLayout raises ClassCastException rather than a missing-view error.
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

            // Reached only after all eight lookups succeed. The cast requires the layout root to
            // be a ConstraintLayout.
            return new ImageCropLandscapeBinding((ConstraintLayout) rootView, backPreStepText,
                    blackBoardImage, bottomBarLayout, takePictureButton, flipImageButton,
                    cropImageView, saveHintText, toNextStepText);
        }
        // Converts the numeric id into a readable name, for example
        // net.yiqijiao.zxb:id/toNextStep, for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
