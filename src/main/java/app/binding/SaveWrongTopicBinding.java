/*
 * Inflates the save-wrong-topic activity layout under a RelativeLayout root and binds eighteen
 * children by id: image buttons and previews, an answer text field, grade and subject selector
 * rows, an OK button, and extras such as two arrow icons and a title. bind walks the ids in
 * alphabetical order of their names, ignoring case and underscores, and throws a
 * NullPointerException for the first one absent, so that order decides which id an error names
 * when several are missing. Twelve views become public fields; the other six must exist but are
 * not kept.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midero.homeschool.view.AdmireImageView;

import net.yiqijiao.zxb.R;

import androidx.viewbinding.ViewBindings;

public final class SaveWrongTopicBinding {
    private final RelativeLayout rootView;

    public final RelativeLayout addPicButton;

    public final RelativeLayout answerPicReviewLayout;

    public final AdmireImageView answerPicReviewView;

    public final EditText answerEditText;

    public final RelativeLayout bottomOptionBoard;

    public final TextView confirmButton;

    public final ImageView deletePicButton;

    public final AdmireImageView imageView;

    public final TextView selectGradeView;

    public final TextView selectSubjectView;

    public final RelativeLayout setGradeItemView;

    public final RelativeLayout setSubjectItemView;

    /**
     * Parameters arrive in the same order as the lookups in bind. Adding a view means keeping this
     * list, the lookups and the constructor call aligned; several neighbouring parameters share a
     * type, such as the RelativeLayout rows or the grade and subject TextViews, so a swap would
     * still compile and bind the wrong view.
     */
    private SaveWrongTopicBinding(RelativeLayout rootView, ImageView addIcon,
            RelativeLayout addPicButton, TextView addPicHint,
            RelativeLayout answerPicReviewLayout, AdmireImageView answerPicReviewView,
            EditText answerEditText, RelativeLayout bottomOptionBoard, TextView confirmButton,
            TextView defineTitleView, ImageView deletePicButton, LinearLayout headBarLayout,
            AdmireImageView imageView, ImageView rightArrow1, ImageView rightArrow2,
            TextView selectGradeView, TextView selectSubjectView,
            RelativeLayout setGradeItemView, RelativeLayout setSubjectItemView) {
        this.rootView = rootView;
        this.addPicButton = addPicButton;
        this.answerPicReviewLayout = answerPicReviewLayout;
        this.answerPicReviewView = answerPicReviewView;
        this.answerEditText = answerEditText;
        this.bottomOptionBoard = bottomOptionBoard;
        this.confirmButton = confirmButton;
        this.deletePicButton = deletePicButton;
        this.imageView = imageView;
        this.selectGradeView = selectGradeView;
        this.selectSubjectView = selectSubjectView;
        this.setGradeItemView = setGradeItemView;
        this.setSubjectItemView = setSubjectItemView;
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates detached: the parent is null and attachToParent is false, so getRoot() has no
     * layout params from a container.
     */
    public static SaveWrongTopicBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static SaveWrongTopicBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_save_wrong_topic, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static SaveWrongTopicBinding bind(View rootView) {
        // Looks up each required child in order and reports the first missing id.
        int id;
        // All eighteen lookups run before anything is built; for example, with only btnOkView and
        // imageView missing, the break happens at btnOkView, the eighth check, and imageView is
        // never searched.
        missingId: {
            id = R.id.add_icon;
            ImageView addIcon = ViewBindings.findChildViewById(rootView, id);
            if (addIcon == null) {
                break missingId;
            }

            id = R.id.addPicBtn;
            RelativeLayout addPicButton = ViewBindings.findChildViewById(rootView, id);
            if (addPicButton == null) {
                break missingId;
            }

            id = R.id.add_pic_hint;
            TextView addPicHint = ViewBindings.findChildViewById(rootView, id);
            if (addPicHint == null) {
                break missingId;
            }

            id = R.id.answerPicReviewLayout;
            RelativeLayout answerPicReviewLayout = ViewBindings.findChildViewById(rootView, id);
            if (answerPicReviewLayout == null) {
                break missingId;
            }

            id = R.id.answerPicReviewView;
            AdmireImageView answerPicReviewView = ViewBindings.findChildViewById(rootView, id);
            if (answerPicReviewView == null) {
                break missingId;
            }

            // The answer field is bound as a plain EditText and exposed as answerEditText.
            id = R.id.answerTxtEditView;
            EditText answerEditText = ViewBindings.findChildViewById(rootView, id);
            if (answerEditText == null) {
                break missingId;
            }

            id = R.id.bottomOptBoard;
            RelativeLayout bottomOptionBoard = ViewBindings.findChildViewById(rootView, id);
            if (bottomOptionBoard == null) {
                break missingId;
            }

            id = R.id.btnOkView;
            TextView confirmButton = ViewBindings.findChildViewById(rootView, id);
            if (confirmButton == null) {
                break missingId;
            }

            id = R.id.defineTitleView;
            TextView defineTitleView = ViewBindings.findChildViewById(rootView, id);
            if (defineTitleView == null) {
                break missingId;
            }

            id = R.id.delPicBtn;
            ImageView deletePicButton = ViewBindings.findChildViewById(rootView, id);
            if (deletePicButton == null) {
                break missingId;
            }

            id = R.id.head_bar_layout;
            LinearLayout headBarLayout = ViewBindings.findChildViewById(rootView, id);
            if (headBarLayout == null) {
                break missingId;
            }

            id = R.id.imageView;
            AdmireImageView imageView = ViewBindings.findChildViewById(rootView, id);
            if (imageView == null) {
                break missingId;
            }

            // The two arrow icons have distinct ids and both are required; neither is kept as a
            // field.
            id = R.id.right_arrow_view_1;
            ImageView rightArrow1 = ViewBindings.findChildViewById(rootView, id);
            if (rightArrow1 == null) {
                break missingId;
            }

            id = R.id.right_arrow_view_2;
            ImageView rightArrow2 = ViewBindings.findChildViewById(rootView, id);
            if (rightArrow2 == null) {
                break missingId;
            }

            // Grade and subject each have a text view and a containing row; all four are checked
            // and exposed, the two text views before the two rows.
            id = R.id.selGradeView;
            TextView selectGradeView = ViewBindings.findChildViewById(rootView, id);
            if (selectGradeView == null) {
                break missingId;
            }

            id = R.id.selSubjectView;
            TextView selectSubjectView = ViewBindings.findChildViewById(rootView, id);
            if (selectSubjectView == null) {
                break missingId;
            }

            id = R.id.setGradeItemView;
            RelativeLayout setGradeItemView = ViewBindings.findChildViewById(rootView, id);
            if (setGradeItemView == null) {
                break missingId;
            }

            id = R.id.setSubjectItemView;
            RelativeLayout setSubjectItemView = ViewBindings.findChildViewById(rootView, id);
            if (setSubjectItemView == null) {
                break missingId;
            }

            // The RelativeLayout cast happens only after all eighteen lookups, so a missing child
            // is reported ahead of a wrong root type.
            return new SaveWrongTopicBinding((RelativeLayout) rootView, addIcon, addPicButton,
                    addPicHint, answerPicReviewLayout, answerPicReviewView, answerEditText,
                    bottomOptionBoard, confirmButton, defineTitleView, deletePicButton,
                    headBarLayout, imageView, rightArrow1, rightArrow2, selectGradeView,
                    selectSubjectView, setGradeItemView, setSubjectItemView);
        }
        // id holds the last id assigned, which is the one whose lookup failed, because every
        // assignment is followed directly by its check.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
