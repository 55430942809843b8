/*
 * Wraps the views of the activity_read_main layout: a LinearLayout root holding an image, a
 * RelativeLayout, a TextView, two VoiceAnimator views and a CustomWebView. inflate builds the tree
 * from the layout resource and passes its root to bind. bind looks up the six children by id in
 * declaration order. It calls the constructor only when every lookup succeeds; otherwise it
 * throws, naming the first id that was absent. Callers then reach each view through its public
 * final field or the root through getRoot.
 */
package app.binding;

import net.yiqijiao.zxb.R;
import androidx.viewbinding.ViewBindings;

public final class ActivityReadMainBinding {
    @androidx.annotation.NonNull
    private final android.widget.LinearLayout rootView;

    @androidx.annotation.NonNull
    public final android.widget.ImageView ivVoice;

    @androidx.annotation.NonNull
    public final android.widget.RelativeLayout rlStarOrEnd;

    @androidx.annotation.NonNull
    public final android.widget.TextView tvOption;

    @androidx.annotation.NonNull
    public final com.midero.homeschool.prestudy.ui.voiceanimation.VoiceAnimator voiceLeft;

    @androidx.annotation.NonNull
    public final com.midero.homeschool.prestudy.ui.voiceanimation.VoiceAnimator voiceRight;

    @androidx.annotation.NonNull
    public final com.midero.homeschool.main.ui.view.CustomWebView webContent;

    private ActivityReadMainBinding(@androidx.annotation.NonNull android.widget.LinearLayout rootView,
                                    @androidx.annotation.NonNull android.widget.ImageView ivVoice,
                                    @androidx.annotation.NonNull android.widget.RelativeLayout rlStarOrEnd,
                                    @androidx.annotation.NonNull android.widget.TextView tvOption,
                                    @androidx.annotation.NonNull com.midero.homeschool.prestudy.ui.voiceanimation.VoiceAnimator voiceLeft,
                                    @androidx.annotation.NonNull com.midero.homeschool.prestudy.ui.voiceanimation.VoiceAnimator voiceRight,
                                    @androidx.annotation.NonNull com.midero.homeschool.main.ui.view.CustomWebView webContent) {
        this.rootView = rootView;
        this.ivVoice = ivVoice;
        this.rlStarOrEnd = rlStarOrEnd;
        this.tvOption = tvOption;
        this.voiceLeft = voiceLeft;
        this.voiceRight = voiceRight;
        this.webContent = webContent;
    }

    @androidx.annotation.NonNull
    public android.widget.LinearLayout getRoot() {
        return rootView;
    }

    @androidx.annotation.NonNull
    public static ActivityReadMainBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater) {
        // Same as inflating with no parent and no attach, so the root comes back detached.
        return inflate(inflater, null, false);
    }

    @androidx.annotation.NonNull
    public static ActivityReadMainBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater,
                                                  @androidx.annotation.Nullable android.view.ViewGroup parent,
                                                  boolean attachToParent) {
        // Passing false means the inflater never attaches the root. The parent, when non-null,
        // only supplies the root's layout params, and attaching happens through addView under the
        // caller's flag. attachToParent true with a null parent calls addView on null.
        android.view.View root = inflater.inflate(R.layout.activity_read_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @androidx.annotation.NonNull
    public static ActivityReadMainBinding bind(@androidx.annotation.NonNull android.view.View rootView) {
        // Every child view is required; the first missing one is reported by its resource name.
        int id;
        // Each lookup sets id before it runs, so a break leaves id pointing at the view that was
        // not found. The code after this block relies on that.
        missingId:
        {
            // findChildViewById returns null when no child of the root has the id, and that null
            // is what triggers the break.
            id = R.id.ivVoice;
            android.widget.ImageView ivVoice = (android.widget.ImageView) ViewBindings.findChildViewById(rootView, id);
            if (ivVoice == null) {
                break missingId;
            }

            id = R.id.rlStarOrEnd;
            android.widget.RelativeLayout rlStarOrEnd = (android.widget.RelativeLayout) ViewBindings.findChildViewById(rootView, id);
            if (rlStarOrEnd == null) {
                break missingId;
            }

            id = R.id.tvOption;
            android.widget.TextView tvOption = (android.widget.TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvOption == null) {
                break missingId;
            }

            // voiceLeft and voiceRight share a type but have separate ids, so each is checked on
            // its own. Either one missing fails the whole bind.
            id = R.id.voiceLeft;
            com.midero.homeschool.prestudy.ui.voiceanimation.VoiceAnimator voiceLeft =
                    (com.midero.homeschool.prestudy.ui.voiceanimation.VoiceAnimator) ViewBindings.findChildViewById(rootView, id);
            if (voiceLeft == null) {
                break missingId;
            }

            id = R.id.voiceRight;
            com.midero.homeschool.prestudy.ui.voiceanimation.VoiceAnimator voiceRight =
                    (com.midero.homeschool.prestudy.ui.voiceanimation.VoiceAnimator) ViewBindings.findChildViewById(rootView, id);
            if (voiceRight == null) {
                break missingId;
            }

            // The web view is the last check, so it is named in the error only when the five views
            // before it were all found.
            id = R.id.webContent;
            com.midero.homeschool.main.ui.view.CustomWebView webContent =
                    (com.midero.homeschool.main.ui.view.CustomWebView) ViewBindings.findChildViewById(rootView, id);
            if (webContent == null) {
                break missingId;
            }

            // Casting the root to LinearLayout throws ClassCastException if the layout's root is a
            // different type. That error is raised before any binding is returned.
            return new ActivityReadMainBinding((android.widget.LinearLayout) rootView, ivVoice, rlStarOrEnd, tvOption,
                    voiceLeft, voiceRight, webContent);
        }
        // Example: a layout with no voiceRight passes the first four checks, breaks with id set to
        // R.id.voiceRight, and the exception names that id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
