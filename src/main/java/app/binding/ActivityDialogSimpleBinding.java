/*
 * Wraps the views of the activity_dialog_simple layout: a RelativeLayout root with a
 * negative-button TextView and title and message TextViews. inflate creates the tree and hands its
 * root to bind, which checks the three TextViews by id. The container field refers to the root
 * itself, so it needs no lookup. A binding comes back only when every checked view exists.
 * Otherwise bind throws, naming the first absent id.
 */
package app.binding;

import net.yiqijiao.zxb.R;
import androidx.viewbinding.ViewBindings;

public final class ActivityDialogSimpleBinding {
    @androidx.annotation.NonNull
    private final android.widget.RelativeLayout rootView;

    @androidx.annotation.NonNull
    public final android.widget.TextView btnNegative;

    @androidx.annotation.NonNull
    public final android.widget.RelativeLayout container;

    @androidx.annotation.NonNull
    public final android.widget.TextView tvMessageView;

    @androidx.annotation.NonNull
    public final android.widget.TextView tvTitleView;

    private ActivityDialogSimpleBinding(@androidx.annotation.NonNull android.widget.RelativeLayout rootView,
                                        @androidx.annotation.NonNull android.widget.TextView btnNegative,
                                        @androidx.annotation.NonNull android.widget.RelativeLayout container,
                                        @androidx.annotation.NonNull android.widget.TextView tvMessageView,
                                        @androidx.annotation.NonNull android.widget.TextView tvTitleView) {
        this.rootView = rootView;
        this.btnNegative = btnNegative;
        this.container = container;
        this.tvMessageView = tvMessageView;
        this.tvTitleView = tvTitleView;
    }

    @androidx.annotation.NonNull
    public android.widget.RelativeLayout getRoot() {
        return rootView;
    }

    @androidx.annotation.NonNull
    public static ActivityDialogSimpleBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater) {
        // Inflates with no parent and does not attach, so the caller decides where the returned
        // root goes.
        return inflate(inflater, null, false);
    }

    @androidx.annotation.NonNull
    public static ActivityDialogSimpleBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater,
                                                      @androidx.annotation.Nullable android.view.ViewGroup parent,
                                                      boolean attachToParent) {
        // The parent, if given, only supplies layout params during inflation. Attaching is done by
        // addView below when requested, which needs a non-null parent.
        android.view.View root = inflater.inflate(R.layout.activity_dialog_simple, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @androidx.annotation.NonNull
    public static ActivityDialogSimpleBinding bind(@androidx.annotation.NonNull android.view.View rootView) {
        // Every child view is required; the first missing one is reported by its resource name.
        int id;
        // A break from this labeled block keeps the failing id in id for the error message after
        // the block.
        missingId:
        {
            // btnNegative is checked first, so it is the one reported when it and later views are
            // missing together.
            id = R.id.btnNegative;
            android.widget.TextView btnNegative = (android.widget.TextView) ViewBindings.findChildViewById(rootView, id);
            if (btnNegative == null) {
                break missingId;
            }

            // The root view itself is the container.
            android.widget.RelativeLayout container = (android.widget.RelativeLayout) rootView;

            // container was taken straight from the root, so it is never looked up and can never
            // be the id reported as missing. The id checks resume here.
            id = R.id.tvMessageView;
            android.widget.TextView tvMessageView = (android.widget.TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvMessageView == null) {
                break missingId;
            }

            id = R.id.tvTitleView;
            android.widget.TextView tvTitleView = (android.widget.TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvTitleView == null) {
                break missingId;
            }

            // container and the cast root are the same object, so the container field and getRoot
            // return the same RelativeLayout.
            return new ActivityDialogSimpleBinding((android.widget.RelativeLayout) rootView, btnNegative, container, tvMessageView,
                    tvTitleView);
        }
        // id still holds the last id tried, which is the one whose lookup returned null. Its
        // resource name completes the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
