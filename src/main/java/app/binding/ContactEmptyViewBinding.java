/*
 * Checks that an existing view tree holds the children of the contact empty view and wraps its
 * RelativeLayout root. Only bind is offered, so the caller must inflate the tree first and then
 * call bind. bind looks up three children by id and throws, naming the first one absent, before
 * any binding is built. getRoot is the only accessor.
 */
package app.binding;

import net.yiqijiao.zxb.R;
import androidx.viewbinding.ViewBindings;

public final class ContactEmptyViewBinding {
    @androidx.annotation.NonNull
    private final android.widget.RelativeLayout rootView;

    private ContactEmptyViewBinding(@androidx.annotation.NonNull android.widget.RelativeLayout rootView,
                                    @androidx.annotation.NonNull android.widget.TextView contactCustomerServiceView,
                                    @androidx.annotation.NonNull android.widget.TextView desView,
                                    @androidx.annotation.NonNull android.widget.LinearLayout llEmpty) {
        this.rootView = rootView;
    }

    @androidx.annotation.NonNull
    public android.widget.RelativeLayout getRoot() {
        return rootView;
    }

    @androidx.annotation.NonNull
    public static ContactEmptyViewBinding bind(@androidx.annotation.NonNull android.view.View rootView) {
        // Every child view is required; the first missing one is reported by its resource name.
        int id;
        missingId:
        {
            // Lookups run in this order: the contact customer service view, then the description
            // view, then the empty layout. The first one that returns null ends the block.
            id = R.id.contact_customer_service_view;
            android.widget.TextView contactCustomerServiceView = (android.widget.TextView) ViewBindings.findChildViewById(rootView, id);
            if (contactCustomerServiceView == null) {
                break missingId;
            }

            id = R.id.des_view;
            android.widget.TextView desView = (android.widget.TextView) ViewBindings.findChildViewById(rootView, id);
            if (desView == null) {
                break missingId;
            }

            id = R.id.ll_empty;
            android.widget.LinearLayout llEmpty = (android.widget.LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (llEmpty == null) {
                break missingId;
            }

            // The root must be a RelativeLayout, or the cast throws ClassCastException.
            return new ContactEmptyViewBinding((android.widget.RelativeLayout) rootView, contactCustomerServiceView, desView,
                    llEmpty);
        }
        // id holds the resource id of the view not found, and getResourceName turns it into the
        // name shown in the exception.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
