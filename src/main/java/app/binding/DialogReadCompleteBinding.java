/*
 * Wraps the views of the dialog_read_complete layout: a FrameLayout root with negative and
 * positive TextViews, a content LinearLayout, and title and message TextViews. inflate builds the
 * tree with the caller's parent and attach flag, then hands the root to bind. bind checks five
 * children by id in a fixed order. It builds the binding only when all of them are found;
 * otherwise it throws, naming the first missing id.
 */
package app.binding;

import net.yiqijiao.zxb.R;
import androidx.viewbinding.ViewBindings;

public final class DialogReadCompleteBinding {
    @androidx.annotation.NonNull
    private final android.widget.FrameLayout rootView;

    @androidx.annotation.NonNull
    public final android.widget.TextView btnNegative;

    @androidx.annotation.NonNull
    public final android.widget.TextView btnPositive;

    @androidx.annotation.NonNull
    public final android.widget.TextView tvMessage;

    @androidx.annotation.NonNull
    public final android.widget.TextView tvTitle;

    private DialogReadCompleteBinding(@androidx.annotation.NonNull android.widget.FrameLayout rootView,
                                      @androidx.annotation.NonNull android.widget.TextView btnNegative,
                                      @androidx.annotation.NonNull android.widget.TextView btnPositive,
                                      @androidx.annotation.NonNull android.widget.LinearLayout llContent,
                                      @androidx.annotation.NonNull android.widget.TextView tvMessage,
                                      @androidx.annotation.NonNull android.widget.TextView tvTitle) {
        this.rootView = rootView;
        this.btnNegative = btnNegative;
        this.btnPositive = btnPositive;
        this.tvMessage = tvMessage;
        this.tvTitle = tvTitle;
    }

    @androidx.annotation.NonNull
    public android.widget.FrameLayout getRoot() {
        return rootView;
    }

    @androidx.annotation.NonNull
    public static DialogReadCompleteBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater,
                                                    @androidx.annotation.Nullable android.view.ViewGroup parent,
                                                    boolean attachToParent) {
        // The parent, when given, only supplies layout params during inflation. When
        // attachToParent is true, addView attaches the root, and a null parent then fails.
        android.view.View root = inflater.inflate(R.layout.dialog_read_complete, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @androidx.annotation.NonNull
    public static DialogReadCompleteBinding bind(@androidx.annotation.NonNull android.view.View rootView) {
        // Every child view is required; the first missing one is reported by its resource name.
        int id;
        // Any break leaves id at the view whose lookup returned null, so the code after the block
        // can name it.
        missingId:
        {
            id = R.id.btnNegative;
            android.widget.TextView btnNegative = (android.widget.TextView) ViewBindings.findChildViewById(rootView, id);
            if (btnNegative == null) {
                break missingId;
            }

            id = R.id.btnPositive;
            android.widget.TextView btnPositive = (android.widget.TextView) ViewBindings.findChildViewById(rootView, id);
            if (btnPositive == null) {
                break missingId;
            }

            // llContent must exist for bind to succeed, so a layout without it fails here even
            // when both buttons were found.
            id = R.id.llContent;
            android.widget.LinearLayout llContent = (android.widget.LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (llContent == null) {
                break missingId;
            }

            id = R.id.tvMessage;
            android.widget.TextView tvMessage = (android.widget.TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvMessage == null) {
                break missingId;
            }

            id = R.id.tvTitle;
            android.widget.TextView tvTitle = (android.widget.TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            // Casting the root to FrameLayout throws ClassCastException if the layout's root is
            // another type. It must match getRoot's return type.
            return new DialogReadCompleteBinding((android.widget.FrameLayout) rootView, btnNegative, btnPositive, llContent,
                    tvMessage, tvTitle);
        }
        // Example: with btnPositive absent, the second check breaks with id set to
        // R.id.btnPositive, and the exception message ends with its resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
