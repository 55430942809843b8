/*
 * Wraps the views of the activity_deal_detail layout: a LinearLayout root, three TextViews and a
 * LinearLayout board. inflate creates the tree from the layout resource and hands the root to
 * bind. bind resolves the four children by id and returns a binding only when all of them exist.
 * Otherwise it throws, naming the first id it could not find. The public fields and getRoot give
 * callers direct access to the views, with no further lookups.
 */
package app.binding;

import net.yiqijiao.zxb.R;
import androidx.viewbinding.ViewBindings;

public final class ActivityDealDetailBinding {
    @androidx.annotation.NonNull
    private final android.widget.LinearLayout rootView;

    @androidx.annotation.NonNull
    public final android.widget.TextView balanceHintView;

    @androidx.annotation.NonNull
    public final android.widget.TextView contactCustomerHintView;

    @androidx.annotation.NonNull
    public final android.widget.LinearLayout dealDetailInfoBoard;

    @androidx.annotation.NonNull
    public final android.widget.TextView myAccountBalanceView;

    private ActivityDealDetailBinding(@androidx.annotation.NonNull android.widget.LinearLayout rootView,
                                      @androidx.annotation.NonNull android.widget.TextView balanceHintView,
                                      @androidx.annotation.NonNull android.widget.TextView contactCustomerHintView,
                                      @androidx.annotation.NonNull android.widget.LinearLayout dealDetailInfoBoard,
                                      @androidx.annotation.NonNull android.widget.TextView myAccountBalanceView) {
        this.rootView = rootView;
        this.balanceHintView = balanceHintView;
        this.contactCustomerHintView = contactCustomerHintView;
        this.dealDetailInfoBoard = dealDetailInfoBoard;
        this.myAccountBalanceView = myAccountBalanceView;
    }

    @androidx.annotation.NonNull
    public android.widget.LinearLayout getRoot() {
        return rootView;
    }

    @androidx.annotation.NonNull
    public static ActivityDealDetailBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater) {
        // Equivalent to passing no parent and no attach request, so the returned root is detached
        // and has no container layout params.
        return inflate(inflater, null, false);
    }

    @androidx.annotation.NonNull
    public static ActivityDealDetailBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater,
                                                    @androidx.annotation.Nullable android.view.ViewGroup parent,
                                                    boolean attachToParent) {
        // Passing false here and calling addView separately means inflation itself never attaches
        // the view. The parent only shapes the root's layout params. With attachToParent true, the
        // parent must not be null.
        android.view.View root = inflater.inflate(R.layout.activity_deal_detail, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @androidx.annotation.NonNull
    public static ActivityDealDetailBinding bind(@androidx.annotation.NonNull android.view.View rootView) {
        // Every child view is required; the first missing one is reported by its resource name.
        int id;
        // The order of the checks below decides which id is reported when several are missing. For
        // example, if both balanceHintView and myAccountBalanceView are absent, only
        // balanceHintView is named.
        missingId:
        {
            id = R.id.balanceHintView;
            android.widget.TextView balanceHintView = (android.widget.TextView) ViewBindings.findChildViewById(rootView, id);
            if (balanceHintView == null) {
                break missingId;
            }

            id = R.id.contactCustomerHintView;
            android.widget.TextView contactCustomerHintView = (android.widget.TextView) ViewBindings.findChildViewById(rootView, id);
            if (contactCustomerHintView == null) {
                break missingId;
            }

            // Unlike its siblings, the board is a LinearLayout. A view with this id of another
            // type fails the cast with ClassCastException, not the missing-view error.
            id = R.id.dealDetailInfoBoard;
            android.widget.LinearLayout dealDetailInfoBoard = (android.widget.LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (dealDetailInfoBoard == null) {
                break missingId;
            }

            id = R.id.myAccountBalanceView;
            android.widget.TextView myAccountBalanceView = (android.widget.TextView) ViewBindings.findChildViewById(rootView, id);
            if (myAccountBalanceView == null) {
                break missingId;
            }

            // The root must itself be a LinearLayout for this cast to succeed, matching the type
            // getRoot returns.
            return new ActivityDealDetailBinding((android.widget.LinearLayout) rootView, balanceHintView, contactCustomerHintView,
                    dealDetailInfoBoard, myAccountBalanceView);
        }
        // Reached only through a break, so id is the resource id that findChildViewById did not
        // find. getResourceName turns it into a readable name for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
