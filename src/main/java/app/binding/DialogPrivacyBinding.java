/*
 * Wraps the views of the dialog_privacy_view layout: a ConstraintLayout root with an OK TextView,
 * a MaterialCheckBox, the RelativeLayout around it and two TextViews. The single inflate overload
 * takes an explicit parent and attach flag. It builds the tree and passes the root to bind. bind
 * checks five children by id and returns a binding only when all are present. Otherwise it throws,
 * naming the first absent id.
 */
package app.binding;

import net.yiqijiao.zxb.R;
import androidx.viewbinding.ViewBindings;

public final class DialogPrivacyBinding {
    @androidx.annotation.NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootView;

    @androidx.annotation.NonNull
    public final android.widget.TextView btnOk;

    @androidx.annotation.NonNull
    public final com.google.android.material.checkbox.MaterialCheckBox cbAgreeAgreement;

    @androidx.annotation.NonNull
    public final android.widget.RelativeLayout cbAgreeAgreementBtn;

    @androidx.annotation.NonNull
    public final android.widget.TextView contentView;

    private DialogPrivacyBinding(@androidx.annotation.NonNull androidx.constraintlayout.widget.ConstraintLayout rootView,
                                 @androidx.annotation.NonNull android.widget.TextView btnOk,
                                 @androidx.annotation.NonNull com.google.android.material.checkbox.MaterialCheckBox cbAgreeAgreement,
                                 @androidx.annotation.NonNull android.widget.RelativeLayout cbAgreeAgreementBtn,
                                 @androidx.annotation.NonNull android.widget.TextView contentView,
                                 @androidx.annotation.NonNull android.widget.TextView tvAgreeAgreement) {
        this.rootView = rootView;
        this.btnOk = btnOk;
        this.cbAgreeAgreement = cbAgreeAgreement;
        this.cbAgreeAgreementBtn = cbAgreeAgreementBtn;
        this.contentView = contentView;
    }

    @androidx.annotation.NonNull
    public androidx.constraintlayout.widget.ConstraintLayout getRoot() {
        return rootView;
    }

    @androidx.annotation.NonNull
    public static DialogPrivacyBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater,
                                               @androidx.annotation.Nullable android.view.ViewGroup parent,
                                               boolean attachToParent) {
        // The resource here is dialog_privacy_view. Passing false means the inflater only borrows
        // the parent for layout params, and addView below does any attaching, which needs a
        // non-null parent.
        android.view.View root = inflater.inflate(R.layout.dialog_privacy_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @androidx.annotation.NonNull
    public static DialogPrivacyBinding bind(@androidx.annotation.NonNull android.view.View rootView) {
        // Every child view is required; the first missing one is reported by its resource name.
        int id;
        // The labeled block ends at the first null lookup, with id left at the id that was not
        // found.
        missingId:
        {
            id = R.id.btnOk;
            android.widget.TextView btnOk = (android.widget.TextView) ViewBindings.findChildViewById(rootView, id);
            if (btnOk == null) {
                break missingId;
            }

            // The checkbox is cast to MaterialCheckBox. A view with this id of another type fails
            // the cast with ClassCastException instead of the missing-view error.
            id = R.id.cbAgreeAgreement;
            com.google.android.material.checkbox.MaterialCheckBox cbAgreeAgreement =
                    (com.google.android.material.checkbox.MaterialCheckBox) ViewBindings.findChildViewById(rootView, id);
            if (cbAgreeAgreement == null) {
                break missingId;
            }

            id = R.id.cbAgreeAgreementBtn;
            android.widget.RelativeLayout cbAgreeAgreementBtn = (android.widget.RelativeLayout) ViewBindings.findChildViewById(rootView, id);
            if (cbAgreeAgreementBtn == null) {
                break missingId;
            }

            id = R.id.contentView;
            android.widget.TextView contentView = (android.widget.TextView) ViewBindings.findChildViewById(rootView, id);
            if (contentView == null) {
                break missingId;
            }

            // tvAgreeAgreement is required like the others: if it is absent, bind throws even
            // after the first four views were found.
            id = R.id.tvAgreeAgreement;
            android.widget.TextView tvAgreeAgreement = (android.widget.TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvAgreeAgreement == null) {
                break missingId;
            }

            // The root is cast to ConstraintLayout, which must match the layout's top-level
            // element.
            return new DialogPrivacyBinding((androidx.constraintlayout.widget.ConstraintLayout) rootView, btnOk, cbAgreeAgreement,
                    cbAgreeAgreementBtn, contentView, tvAgreeAgreement);
        }
        // Example: if cbAgreeAgreementBtn is absent, the third check breaks with id set to
        // R.id.cbAgreeAgreementBtn, and that name ends the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
