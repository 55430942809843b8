/*
 * Binds the activity_recite_result layout, whose RelativeLayout root holds score texts, a rating
 * bar, a result image, play-record and share controls, a SlidingView and a CustomWebView. inflate
 * creates the view tree and passes its root to bind. bind looks up twenty-one ids one after
 * another. If all are found, it builds a binding exposing fourteen of them as public fields. At
 * the first missing id it throws NullPointerException carrying that id's resource name. Callers
 * read the fields and attach getRoot().
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.midero.homeschool.main.ui.view.CustomWebView;
import com.midero.homeschool.view.SlidingView;

import net.yiqijiao.zxb.R;

/**
 * The private constructor means instances come only from bind, so every field is non-null once a
 * binding exists.
 */
public final class ReciteResultBinding {
    /**
     * The root is cast to RelativeLayout in bind, so a layout whose root is another type fails
     * there with ClassCastException.
     */
    private final RelativeLayout rootView;

    public final TextView accuracyValueView;

    public final LinearLayout playRecordLayout;

    public final ImageView playStatusImage;

    public final ImageView resultImage;

    public final LinearLayout shareLayout;

    public final LinearLayout resultInfoBoardLayout;

    public final TextView resultInfoRatingText;

    public final AppCompatRatingBar resultRatingBar;

    public final SlidingView slidingDrawer;

    public final TextView smoothnessValueView;

    public final TextView nextText;

    public final TextView playStatusText;

    public final TextView useTimeValueView;

    public final CustomWebView webContentView;

    /**
     * Receives twenty-one views besides the root but stores fourteen. bottomBtnLayout,
     * defineSlidingContentLayout, accuracyValueLayout, resultLayout, infoText, resultText and
     * useTimeLabelText get no field, so their only effect is that bind fails when any of them is
     * absent.
     */
    private ReciteResultBinding(RelativeLayout rootView, TextView accuracyValueView,
            ConstraintLayout bottomBtnLayout, LinearLayout playRecordLayout,
            RelativeLayout defineSlidingContentLayout, ImageView playStatusImage,
            ImageView resultImage, LinearLayout accuracyValueLayout, LinearLayout shareLayout,
            LinearLayout resultInfoBoardLayout, TextView resultInfoRatingText,
            AppCompatRatingBar resultRatingBar, RelativeLayout resultLayout,
            SlidingView slidingDrawer, TextView smoothnessValueView, TextView infoText,
            TextView nextText, TextView playStatusText, TextView resultText,
            TextView useTimeLabelText, TextView useTimeValueView, CustomWebView webContentView) {
        this.rootView = rootView;
        this.accuracyValueView = accuracyValueView;
        this.playRecordLayout = playRecordLayout;
        this.playStatusImage = playStatusImage;
        this.resultImage = resultImage;
        this.shareLayout = shareLayout;
        this.resultInfoBoardLayout = resultInfoBoardLayout;
        this.resultInfoRatingText = resultInfoRatingText;
        this.resultRatingBar = resultRatingBar;
        this.slidingDrawer = slidingDrawer;
        this.smoothnessValueView = smoothnessValueView;
        this.nextText = nextText;
        this.playStatusText = playStatusText;
        this.useTimeValueView = useTimeValueView;
        this.webContentView = webContentView;
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Delegates with a null parent and no attach. The root is returned detached and without
     * parent-derived layout params.
     */
    public static ReciteResultBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Passing parent to inflate with attachToRoot false lets the inflater size the root against
     * the parent. The root is added only when attachToParent is true, which then requires a
     * non-null parent.
     */
    public static ReciteResultBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_recite_result, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Checks twenty-one ids in the fixed order below. Each null lookup leaves the labeled block
     * with id still set. For example, if both ivResult and tvNext are missing, the message names
     * ivResult, because it is checked first.
     */
    public static ReciteResultBinding bind(View rootView) {
        // id holds the view being looked up, so a failed lookup can name it in the exception.
        int id;
        missingId: {
            id = R.id.accuracyValueView;
            TextView accuracyValueView = ViewBindings.findChildViewById(rootView, id);
            if (accuracyValueView == null) {
                break missingId;
            }

            id = R.id.bottom_btn_layout;
            ConstraintLayout bottomBtnLayout = ViewBindings.findChildViewById(rootView, id);
            if (bottomBtnLayout == null) {
                break missingId;
            }

            // findChildViewById is generic and the assignment casts its result. If the view under
            // btnPlayRecord is not a LinearLayout, this line throws ClassCastException instead of
            // reporting a missing view.
            id = R.id.btnPlayRecord;
            LinearLayout playRecordLayout = ViewBindings.findChildViewById(rootView, id);
            if (playRecordLayout == null) {
                break missingId;
            }

            id = R.id.define_sliding_content_layout;
            RelativeLayout defineSlidingContentLayout = ViewBindings.findChildViewById(rootView, id);
            if (defineSlidingContentLayout == null) {
                break missingId;
            }

            id = R.id.imgPlayStatusView;
            ImageView playStatusImage = ViewBindings.findChildViewById(rootView, id);
            if (playStatusImage == null) {
                break missingId;
            }

            id = R.id.ivResult;
            ImageView resultImage = ViewBindings.findChildViewById(rootView, id);
            if (resultImage == null) {
                break missingId;
            }

            id = R.id.llAccuracyValue;
            LinearLayout accuracyValueLayout = ViewBindings.findChildViewById(rootView, id);
            if (accuracyValueLayout == null) {
                break missingId;
            }

            id = R.id.llShare;
            LinearLayout shareLayout = ViewBindings.findChildViewById(rootView, id);
            if (shareLayout == null) {
                break missingId;
            }

            id = R.id.resultInfoBoardLayout;
            LinearLayout resultInfoBoardLayout = ViewBindings.findChildViewById(rootView, id);
            if (resultInfoBoardLayout == null) {
                break missingId;
            }

            id = R.id.resultInfoRatingStr;
            TextView resultInfoRatingText = ViewBindings.findChildViewById(rootView, id);
            if (resultInfoRatingText == null) {
                break missingId;
            }

            id = R.id.resultInfoRatingView;
            AppCompatRatingBar resultRatingBar = ViewBindings.findChildViewById(rootView, id);
            if (resultRatingBar == null) {
                break missingId;
            }

            id = R.id.rlResult;
            RelativeLayout resultLayout = ViewBindings.findChildViewById(rootView, id);
            if (resultLayout == null) {
                break missingId;
            }

            // The SlidingView is required like every other child. Its lookup comes after rlResult,
            // so a layout missing both reports rlResult.
            id = R.id.slidingdrawer;
            SlidingView slidingDrawer = ViewBindings.findChildViewById(rootView, id);
            if (slidingDrawer == null) {
                break missingId;
            }

            id = R.id.smoothnessValueView;
            TextView smoothnessValueView = ViewBindings.findChildViewById(rootView, id);
            if (smoothnessValueView == null) {
                break missingId;
            }

            id = R.id.tvInfo;
            TextView infoText = ViewBindings.findChildViewById(rootView, id);
            if (infoText == null) {
                break missingId;
            }

            id = R.id.tvNext;
            TextView nextText = ViewBindings.findChildViewById(rootView, id);
            if (nextText == null) {
                break missingId;
            }

            id = R.id.tvPlayStatus;
            TextView playStatusText = ViewBindings.findChildViewById(rootView, id);
            if (playStatusText == null) {
                break missingId;
            }

            id = R.id.tvResult;
            TextView resultText = ViewBindings.findChildViewById(rootView, id);
            if (resultText == null) {
                break missingId;
            }

            id = R.id.tvUseTimeLabel;
            TextView useTimeLabelText = ViewBindings.findChildViewById(rootView, id);
            if (useTimeLabelText == null) {
                break missingId;
            }

            id = R.id.useTimeValueView;
            TextView useTimeValueView = ViewBindings.findChildViewById(rootView, id);
            if (useTimeValueView == null) {
                break missingId;
            }

            id = R.id.webContent;
            // Last lookup. Once it passes, every required child of the layout is present.
            CustomWebView webContentView = ViewBindings.findChildViewById(rootView, id);
            if (webContentView == null) {
                break missingId;
            }

            // Argument order must match the constructor's parameter list, since several
            // neighbouring parameters share a type and a swap would still compile.
            return new ReciteResultBinding((RelativeLayout) rootView, accuracyValueView,
                    bottomBtnLayout, playRecordLayout, defineSlidingContentLayout, playStatusImage,
                    resultImage, accuracyValueLayout, shareLayout, resultInfoBoardLayout,
                    resultInfoRatingText, resultRatingBar, resultLayout, slidingDrawer,
                    smoothnessValueView, infoText, nextText, playStatusText, resultText,
                    useTimeLabelText, useTimeValueView, webContentView);
        }
        // getResourceName yields the package:type/entry form, such as net.yiqijiao.zxb:id/tvInfo,
        // making the exception message name the view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
