/*
 * Inflates the second search activity layout under a RelativeLayout root and binds its children,
 * including a nested binding for the empty-state view. bind checks seven ids in order: emptyView,
 * etSearch, head_bar_layout, head_span_line_view, llSearch, swipeRefreshLayout and tvCancel. It
 * throws a NullPointerException naming the first one missing. Four results become public fields:
 * the empty-state binding, the search input, the swipe-refresh container and the cancel text.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midero.homeschool.view.CompatSwipeRefreshLayout;
import com.midero.homeschool.view.EditTextWithDel;

import net.yiqijiao.zxb.R;

import androidx.viewbinding.ViewBindings;

public final class Search2Binding {
    private final RelativeLayout rootView;

    public final ContactEmptyViewBinding emptyState;

    public final EditTextWithDel searchEditText;

    public final CompatSwipeRefreshLayout swipeRefresh;

    public final TextView cancelButton;

    /**
     * Receives the root twice, as rootView and as root, plus the header, divider and search row
     * that only need to exist; of these, only rootView is kept.
     */
    private Search2Binding(RelativeLayout rootView, ContactEmptyViewBinding emptyState,
            EditTextWithDel searchEditText, RelativeLayout headBarLayout, View headSpanLineView,
            RelativeLayout root, LinearLayout llSearch, CompatSwipeRefreshLayout swipeRefresh,
            TextView cancelButton) {
        this.rootView = rootView;
        this.emptyState = emptyState;
        this.searchEditText = searchEditText;
        this.swipeRefresh = swipeRefresh;
        this.cancelButton = cancelButton;
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    public static Search2Binding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static Search2Binding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_search2, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static Search2Binding bind(View rootView) {
        // Looks up each required child in order and reports the first missing id.
        int id;
        missingId: {
            id = R.id.emptyView;
            View emptyView = ViewBindings.findChildViewById(rootView, id);
            if (emptyView == null) {
                break missingId;
            }
            // The nested bind runs before etSearch is checked, so anything it raises surfaces
            // first; callers reach the empty view's parts through emptyState rather than through a
            // plain View.
            ContactEmptyViewBinding emptyState = ContactEmptyViewBinding.bind(emptyView);

            id = R.id.etSearch;
            EditTextWithDel searchEditText = ViewBindings.findChildViewById(rootView, id);
            if (searchEditText == null) {
                break missingId;
            }

            id = R.id.head_bar_layout;
            RelativeLayout headBarLayout = ViewBindings.findChildViewById(rootView, id);
            if (headBarLayout == null) {
                break missingId;
            }

            id = R.id.head_span_line_view;
            View headSpanLineView = ViewBindings.findChildViewById(rootView, id);
            if (headSpanLineView == null) {
                break missingId;
            }

            // The root is cast here, after four lookups; a root of another type with all of those
            // present fails with ClassCastException, while a missing earlier child still reports
            // its id first.
            RelativeLayout root = (RelativeLayout) rootView;

            id = R.id.llSearch;
            LinearLayout llSearch = ViewBindings.findChildViewById(rootView, id);
            if (llSearch == null) {
                break missingId;
            }

            // The swipe-refresh container is the second-to-last check; if it and tvCancel are both
            // absent, the message names swipeRefreshLayout.
            id = R.id.swipeRefreshLayout;
            CompatSwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
            if (swipeRefresh == null) {
                break missingId;
            }

            id = R.id.tvCancel;
            TextView cancelButton = ViewBindings.findChildViewById(rootView, id);
            if (cancelButton == null) {
                break missingId;
            }

            // rootView is cast again for the first argument; both casts are of the same object, so
            // root and rootView refer to one view.
            return new Search2Binding((RelativeLayout) rootView, emptyState, searchEditText,
                    headBarLayout, headSpanLineView, root, llSearch, swipeRefresh, cancelButton);
        }
        // id still holds the id of the failed lookup; emptyView is the first check, so a layout
        // missing every child reports emptyView.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
