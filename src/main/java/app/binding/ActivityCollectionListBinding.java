/*
 * Wraps the views of the activity_collection_list layout: a RelativeLayout root, a list view, two
 * RelativeLayout panels and a TextView. Both inflate overloads build the view tree from the layout
 * resource and pass its root to bind. bind finds each child by id in a fixed order and calls the
 * private constructor only after all of them are found, so a returned binding holds non-null
 * fields. Callers either inflate a new tree or bind one that exists, then use the public fields
 * and getRoot.
 */
package app.binding;

import net.yiqijiao.zxb.R;
import androidx.viewbinding.ViewBindings;

public final class ActivityCollectionListBinding {
    @androidx.annotation.NonNull
    private final android.widget.RelativeLayout rootView;

    @androidx.annotation.NonNull
    public final com.midero.homeschool.view.AdmireListView lvProduct;

    @androidx.annotation.NonNull
    public final android.widget.RelativeLayout rlCancelGuide;

    @androidx.annotation.NonNull
    public final android.widget.RelativeLayout rlEmpty;

    @androidx.annotation.NonNull
    public final android.widget.TextView tvOk;

    private ActivityCollectionListBinding(@androidx.annotation.NonNull android.widget.RelativeLayout rootView,
                                          @androidx.annotation.NonNull com.midero.homeschool.view.AdmireListView lvProduct,
                                          @androidx.annotation.NonNull android.widget.RelativeLayout rlCancelGuide,
                                          @androidx.annotation.NonNull android.widget.RelativeLayout rlEmpty,
                                          @androidx.annotation.NonNull android.widget.TextView tvOk) {
        this.rootView = rootView;
        this.lvProduct = lvProduct;
        this.rlCancelGuide = rlCancelGuide;
        this.rlEmpty = rlEmpty;
        this.tvOk = tvOk;
    }

    @androidx.annotation.NonNull
    public android.widget.RelativeLayout getRoot() {
        return rootView;
    }

    @androidx.annotation.NonNull
    public static ActivityCollectionListBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater) {
        // Inflates with no parent, so the root gets no layout params from a container and is not
        // attached anywhere.
        return inflate(inflater, null, false);
    }

    @androidx.annotation.NonNull
    public static ActivityCollectionListBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater,
                                                        @androidx.annotation.Nullable android.view.ViewGroup parent,
                                                        boolean attachToParent) {
        // Here the parent only supplies layout params for the root. Attaching is left to the
        // addView below, under the caller's flag and before bind runs. A true attachToParent needs
        // a non-null parent, or addView is called on null.
        android.view.View root = inflater.inflate(R.layout.activity_collection_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @androidx.annotation.NonNull
    public static ActivityCollectionListBinding bind(@androidx.annotation.NonNull android.view.View rootView) {
        // Every child view is required; the first missing one is reported by its resource name.
        int id;
        // Each failed lookup breaks out of this labeled block with id still holding the view it
        // was looking for. Reaching the return inside the block means all four lookups succeeded.
        missingId:
        {
            id = R.id.lvProduct;
            com.midero.homeschool.view.AdmireListView lvProduct =
                    (com.midero.homeschool.view.AdmireListView) ViewBindings.findChildViewById(rootView, id);
            if (lvProduct == null) {
                break missingId;
            }

            id = R.id.rlCancelGuide;
            android.widget.RelativeLayout rlCancelGuide = (android.widget.RelativeLayout) ViewBindings.findChildViewById(rootView, id);
            if (rlCancelGuide == null) {
                break missingId;
            }

            id = R.id.rlEmpty;
            android.widget.RelativeLayout rlEmpty = (android.widget.RelativeLayout) ViewBindings.findChildViewById(rootView, id);
            if (rlEmpty == null) {
                break missingId;
            }

            id = R.id.tvOk;
            android.widget.TextView tvOk = (android.widget.TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvOk == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the layout's root is not a RelativeLayout.
            return new ActivityCollectionListBinding((android.widget.RelativeLayout) rootView, lvProduct, rlCancelGuide,
                    rlEmpty, tvOk);
        }
        // Example: if lvProduct is absent, the first break leaves id at R.id.lvProduct, and the
        // message ends with that id's full name in package:id/entry form. The String local can
        // share the label's name because Java keeps labels in a separate namespace.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
