/*
 * Inflates the session-overdue activity layout under a RelativeLayout root and binds three text
 * views by id, exposing only the logout button. bind requires btnLoginOut, tvMessage and tvTitle
 * in that order. A layout missing any of them cannot be bound, and the NullPointerException names
 * the first missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.yiqijiao.zxb.R;

import androidx.viewbinding.ViewBindings;

public final class SessionOverdueBinding {
    private final RelativeLayout rootView;

    public final TextView logoutButton;

    private SessionOverdueBinding(RelativeLayout rootView, TextView logoutButton,
            TextView messageView, TextView titleView) {
        this.rootView = rootView;
        this.logoutButton = logoutButton;
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Detached inflate: there is no parent and no attach, so parent.addView is never reached.
     */
    public static SessionOverdueBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static SessionOverdueBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_session_overdue, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static SessionOverdueBinding bind(View rootView) {
        // Looks up each required child in order and reports the first missing id.
        int id;
        missingId: {
            id = R.id.btnLoginOut;
            TextView logoutButton = ViewBindings.findChildViewById(rootView, id);
            if (logoutButton == null) {
                break missingId;
            }

            // The message and title text views must exist, but the binding keeps no reference to
            // them, so code that changes them needs getRoot().
            id = R.id.tvMessage;
            TextView messageView = ViewBindings.findChildViewById(rootView, id);
            if (messageView == null) {
                break missingId;
            }

            id = R.id.tvTitle;
            TextView titleView = ViewBindings.findChildViewById(rootView, id);
            if (titleView == null) {
                break missingId;
            }

            // If btnLoginOut and tvTitle are both absent, the error names btnLoginOut, since it is
            // checked first; the RelativeLayout cast runs only after all three lookups succeed.
            return new SessionOverdueBinding((RelativeLayout) rootView, logoutButton, messageView,
                    titleView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
